/*
 * Covers the activity with a progress view: it inflates a layout, loads a drawable into it with
 * Glide, and adds it to the window's root view. Call show before removeProgress, since
 * progressView is only assigned in show.
 */
package ng.naija.statussaver.util

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import ng.naija.statussaver.R

class ProgressOverlay(private val activity: Activity) {

    private val rootView = activity.window.decorView.rootView as ViewGroup
    private lateinit var progressView: View

    fun removeProgress() {
        rootView.removeView(progressView)
    }

    fun show() {
        // With attachToRoot false, the view gets layout params for rootView but is not added until
        // addView.
        progressView = LayoutInflater.from(activity).inflate(R.layout.layout_my_progress, rootView, false)
        val ivProgress = progressView.findViewById<ImageView>(R.id.progressIv)
        Glide.with(activity).load(R.drawable.progress_image).into(ivProgress)
        rootView.addView(progressView)
    }
}
