/*
 * Robolectric tests that drive the link form end to end: open a drawer item, type text, tap the
 * button, check the share intent it fires, then open that intent and check the saved file, toast
 * and scan broadcast. A local HTTP server serves either an HTML page with an og:video tag or the
 * stub clip bytes, so no outside network is used. JUnit builds a fresh instance, and so a fresh
 * server, for each test, and the After method stops it.
 */
package ng.naija.statussaver.videodownloader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.sun.net.httpserver.HttpServer

import ng.naija.statussaver.App
import ng.naija.statussaver.R
import ng.naija.statussaver.activities.Twitter

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.net.InetSocketAddress

/**
 * The link form, reached through the drawer, with the page and the video served from this
 * machine.
 */
@RunWith(RobolectricTestRunner::class)
class VideoDownloaderTest {
    private val video = File("stubs/statuses/clip.mp4").readBytes()
    /**
     * Port 0 lets the system pick a free port, which base reads back below.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val page = exchange.requestURI.path == "/watch"
            // The og:video URL uses the port this request arrived on and ends in /v/clip.mp4, so
            // the page test expects the name clip.mp4.
            val body = if (page) "<html><head><meta property=\"og:video\" content=\"http://127.0.0.1:${exchange.localAddress.port}/v/clip.mp4\"></head></html>".toByteArray() else video
            exchange.responseHeaders.add("Content-Type", if (page) "text/html; charset=utf-8" else "video/mp4")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base: String = "http://127.0.0.1:" + server.address.port

    @After
    fun stop() = server.stop(0)

    /** Pastes the text into the form that the drawer item opens and taps its button. */
    private fun download(drawerItem: Int, text: String): Activity {
        val home = App.launch()
        App.drawer(home, drawerItem)
        val form = App.open(App.next(home)!!)
        form.findViewById<EditText>(R.id.video_link).setText(text)
        form.findViewById<Button>(R.id.start_donwload).performClick()
        // The click must fire ACTION_SEND with the typed text unchanged; opening that intent
        // starts the download.
        val send = App.next(form)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))
        App.open(send)
        return form
    }

    private fun assertSaved(name: String) {
        val saved = File(App.folder(App.SAVED), name)
        assertArrayEquals(video, saved.readBytes())
        assertEquals("Video saved: $name", ShadowToast.getTextOfLatestToast())
        // The latest broadcast must carry the saved file's URI.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Uri.fromFile(saved), scan.data)
    }

    @Test
    fun pageLinkSavesTheVideoItsOgTagNames() {
        // The link sits inside other words, so the form must find it; the query is not part of the
        // saved name.
        download(R.id.nav_open_video, "Look at this $base/watch?id=7 !")
        assertSaved("clip.mp4")
    }

    @Test
    fun directLinkSavesTheVideoItself() {
        download(R.id.nav_open_video, "$base/files/movie.mp4")
        assertSaved("movie.mp4")
    }

    @Test
    fun textWithoutALinkSavesNothing() {
        download(R.id.nav_open_video, "")
        assertEquals("No video link in the text", ShadowToast.getTextOfLatestToast())
        // With no link, the saved folder must not even be created.
        assertFalse(App.folder(App.SAVED).exists())
    }

    @Test
    fun twitterIsTheSameFormUnderItsOwnTitle() {
        val form = download(R.id.nav_twitter_video, "$base/files/tweet.mp4")
        assertEquals(Twitter::class.java, form.javaClass)
        assertEquals("Twitter video downloader", (form as AppCompatActivity).supportActionBar!!.title)
        assertSaved("tweet.mp4")
    }
}
