package ng.naija.statussaver.image

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import java.io.File

import ng.naija.statussaver.R

/**
 * Shows the image whose absolute path comes in the extra "image", full screen. Its view is named
 * "image" for the adapter's shared-element transition.
 */
class ImageViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        Glide.with(this).load(File(intent.getStringExtra("image")!!))
            .into(findViewById<ImageView>(R.id.image))
    }
}
