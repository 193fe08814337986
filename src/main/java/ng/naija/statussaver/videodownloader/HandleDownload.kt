package ng.naija.statussaver.videodownloader

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

import java.io.File
import java.io.IOException
import java.net.URL

import ng.naija.statussaver.util.MediaUtils

/**
 * Takes the first link of a shared text (from MyActivity or another app), fetches the video it
 * points at into the save folder and finishes at once; a toast tells how the download went.
 */
class HandleDownload : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = Regex("https?://\\S+").find(intent.getStringExtra(Intent.EXTRA_TEXT) ?: "")
        if (link == null) {
            Toast.makeText(this, "No video link in the text", Toast.LENGTH_SHORT).show()
        } else {
            DownloadTask(applicationContext).execute(link.value)
        }
        finish()
    }

    /**
     * Holds the application context, so the download goes on after the activity has finished.
     */
    private class DownloadTask(private val context: Context) : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg params: String): String {
            return try {
                val file = download(params[0])
                if (file == null) "No video found on that page" else "Video saved: " + file.name
            } catch (e: IOException) {
                "Download failed: " + e.message
            }
        }

        override fun onPostExecute(result: String) {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show()
        }

        /**
         * An HTML page names its video in an og:video meta tag; any other answer is the video
         * itself. Returns null for a page without one.
         */
        private fun download(link: String): File? {
            var videoUrl = link
            var connection = URL(link).openConnection()
            if (connection.contentType?.startsWith("text/html") == true) {
                val page = connection.getInputStream().use { IOUtils.toString(it, "UTF-8") }
                videoUrl = ogVideo(page) ?: return null
                connection = URL(videoUrl).openConnection()
            }
            val name = Uri.parse(videoUrl).lastPathSegment ?: "video.mp4"
            val file = File(Environment.getExternalStorageDirectory().toString() + "/WIFMediaSaver/" + name)
            connection.getInputStream().use { FileUtils.copyInputStreamToFile(it, file) }
            MediaUtils.scanFile(context, file)
            return file
        }

        private fun ogVideo(page: String): String? {
            val tag = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE).findAll(page).map { it.value }
                .firstOrNull { Regex("property=[\"']og:video(:secure_url|:url)?[\"']").containsMatchIn(it) }
            val content = Regex("content=[\"']([^\"']+)[\"']").find(tag ?: return null) ?: return null
            return content.groupValues[1].replace("&amp;", "&")
        }
    }
}
