/*
 * Binds a list of status media files to rows that show a thumbnail, a play marker for videos, and
 * download and share buttons. replaceFiles swaps in a new list and redraws every row, and
 * onBindViewHolder hands each file to StatusViewHolder.bind, which loads the thumbnail with Glide.
 * Each holder has one onClick that tells the three tappable views apart by id. Download copies the
 * file into the WIFMediaSaver folder and notifies the callback, share goes through MediaUtils, and
 * a thumbnail tap opens the video or image viewer. The download callback must be registered
 * through setOnClickDownloadListener before any download tap, because it is a lateinit field.
 */
package ng.naija.statussaver.home

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

import java.io.File

import ng.naija.statussaver.MyApplication
import ng.naija.statussaver.R
import ng.naija.statussaver.util.MediaUtils
import ng.naija.statussaver.image.ImageViewActivity
import ng.naija.statussaver.video.VideoActivity

import org.apache.commons.io.FileUtils

class StatusAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row, where list index equals adapter position; it is changed here
     * only by replaceFiles.
     */
    private val files: ArrayList<File> = ArrayList()

    /**
     * Stays uninitialized until setOnClickDownloadListener runs, so a download tap before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var clickListener: AdDownloadCallback

    private fun clearFiles() {
        files.clear()
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * Clears and refills the same list rather than swapping the reference, then rebinds all rows
     * since no per-item change is reported.
     */
    fun replaceFiles(result: ArrayList<File>) {
        clearFiles()
        files.addAll(result)
        notifyDataSetChanged()
    }

    fun setOnClickDownloadListener(onClickDownloadListener: AdDownloadCallback) {
        clickListener = onClickDownloadListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_status_item, parent, false)
        return StatusViewHolder(view, context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates StatusViewHolder.
        val statusHolder = holder as StatusViewHolder

        val file = files[position]

        statusHolder.bind(file)
    }

    inner class StatusViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Listeners are attached once per holder, not on each bind, so onClick finds the current
         * file through adapterPosition instead of a stored reference.
         */
        init {

            val typeface: Typeface = MyApplication.getTypeface()

            MediaUtils.applyTypeface(
                typeface,
                itemView.findViewById<LinearLayout>(R.id.downloadTv),
                itemView.findViewById<LinearLayout>(R.id.shareTv)
            )

            itemView.findViewById<LinearLayout>(R.id.downloadTv).setOnClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.shareTv).setOnClickListener(this)

            itemView.findViewById<ImageView>(R.id.thumbnailIv).setOnClickListener(this)
        }

        private fun startFadeAnimation(v: View) {
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 200
            v.startAnimation(fadeIn)
        }

        fun bind(file: File) {
            // Runs on every bind, recycled rows included, so a row fades in over 200 ms each time
            // it is shown.
            startFadeAnimation(itemView)

            var request: RequestBuilder<Drawable>

            val path = file.path

            // The type is judged from the path: videos show the play marker and load through a
            // file Uri, while images load straight from the File.
            if (MediaUtils.isVideo(context, path)) {
                itemView.findViewById<AppCompatImageView>(R.id.playIv).visibility = View.VISIBLE
                request = Glide.with(context).load(Uri.fromFile(File(file.path)))
                request.thumbnail(0.1f)
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.playIv).visibility = View.GONE
                request = Glide.with(context).load(file)
            }

            request.into(itemView.findViewById<ImageView>(R.id.thumbnailIv))

            // Files already in the save folder need no download button
            if (file.absolutePath.contains("/WIFMediaSaver")) {
                itemView.findViewById<LinearLayout>(R.id.downloadTv).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.downloadTv).visibility = View.VISIBLE
            }
        }

        override fun onClick(view: View?) {

            val position = adapterPosition
            // No row is bound here until the list is laid out again after a change.
            if (position == RecyclerView.NO_POSITION) return

            val file = files[position]

            // The saved copy keeps the source file name, so saving the same status twice writes to
            // the same target path.
            if (view!!.id == R.id.downloadTv) {

                val savedFile = File(
                    Environment.getExternalStorageDirectory()
                        .toString() + "/WIFMediaSaver/" + file.name
                )
                FileUtils.copyFile(file, savedFile)
                MediaUtils.scanFile(context, savedFile)
                Toast.makeText(context, context.getString(R.string.status_saved_to_gallery), Toast.LENGTH_SHORT).show()

                // Reached only after the copy, the media scan and the toast have run.
                clickListener.onDownloadRequested()

            }
            // This and the thumbnail checks below are separate ifs rather than else branches, and
            // each view id matches at most one of them.
            if (view.id == R.id.shareTv) {
                MediaUtils.shareFile(context, file)
            }

            // open in viewer
            var intent: Intent?

            if (view.id == R.id.thumbnailIv && MediaUtils.isVideo(context, file.path)) {
                intent = Intent(context, VideoActivity::class.java)
                intent!!.putExtra("path", file.absolutePath)

                // Below Lollipop the viewer starts plainly; otherwise the thumbnail becomes a
                // shared element named "image", which needs context to be an Activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent)
                } else {
                    val optionsCompat = ActivityOptions.makeSceneTransitionAnimation(
                        (context as Activity),
                        itemView.findViewById<ImageView>(R.id.thumbnailIv),
                        "image"
                    )
                    context.startActivity(intent, optionsCompat.toBundle())
                }
            } else if (view.id == R.id.thumbnailIv) {
                intent = Intent(context, ImageViewActivity::class.java)
                // The image viewer receives the path under the "image" key, while the video viewer
                // above gets it under "path".
                intent!!.putExtra("image", file.absolutePath)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent)
                } else {
                    val optionsCompat = ActivityOptions.makeSceneTransitionAnimation(
                        (context as Activity),
                        itemView.findViewById<ImageView>(R.id.thumbnailIv),
                        "image"
                    )
                    context.startActivity(intent, optionsCompat.toBundle())
                }
            }
        }
    }

    /**
     * Returns the live list itself, not a copy, so callers see and can change what the adapter
     * shows.
     */
    fun getFiles(): ArrayList<File> {
        return files
    }
}
