package ng.naija.statussaver.video

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import ng.naija.statussaver.R

/**
 * Plays the video whose path comes in the extra "path" at once, with playback controls. Its view
 * is named "image" for the adapter's shared-element transition.
 */
class VideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val videoView = findViewById<VideoView>(R.id.videoView)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        videoView.setVideoPath(intent.getStringExtra("path"))
        videoView.start()
    }
}
