package ng.naija.statussaver.activities

import android.os.Bundle

import ng.naija.statussaver.videodownloader.MyActivity

/**
 * The same link form as MyActivity, under its own title.
 */
class Twitter : MyActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.title = "Twitter video downloader"
    }
}
