/*
 * Lets the user type a video link and passes it to HandleDownload as a plain-text ACTION_SEND
 * intent, the same form a share from another app takes. onCreate sets up the toolbar and the
 * button listener. onStart asks for external storage write permission whenever it is not yet
 * granted.
 */
package ng.naija.statussaver.videodownloader

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import ng.naija.statussaver.R

open class MyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore preferences
        val settings = getSharedPreferences(prefsName, 0)
        // Read from the preferences file named by prefsName, defaulting to 0 when the key is
        // absent.
        val clickCount = settings.getInt("numClicks", 0)
        setContentView(R.layout.activity_my)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Facebook and Instagram downloader"
        val startDownload = findViewById<Button>(R.id.start_donwload)
        val videoLinkInput = findViewById<EditText>(R.id.video_link)
        startDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@MyActivity.applicationContext, HandleDownload::class.java)
                // The text is read at click time, so the latest input is sent; an empty field
                // sends an empty string.
                intent.putExtra(Intent.EXTRA_TEXT, videoLinkInput.text.toString())
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                startActivity(intent)
            }
        })
    }

    override fun onStart() {
        super.onStart()

        val permission = ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE)
        if (permission!= PackageManager.PERMISSION_GRANTED) {
            // Asked on every onStart while the permission is missing, so the prompt can come back
            // each time the screen returns.
            ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 123);
        }
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * Name of the preferences file opened in onCreate.
         */
        private var prefsName = "MyPrefsFile"
    }
}
