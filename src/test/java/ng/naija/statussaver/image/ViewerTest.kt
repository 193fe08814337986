/*
 * Follows a status card through to its viewer using real sample files from stubs/statuses. An
 * image card must lead to ImageViewActivity drawing the file, and a video card to VideoActivity
 * playing the file's path in its VideoView. Native graphics mode is needed so decoded bitmaps hold
 * real pixels that can be compared.
 */
package ng.naija.statussaver.image

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import ng.naija.statussaver.App
import ng.naija.statussaver.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerTest {
    @Test
    fun imageCardOpensTheImageFullScreen() {
        val party = File("stubs/statuses/party.png").copyTo(File(App.folder(App.STATUSES), "party.png"))
        val home = App.launch()
        App.card(home, 0).findViewById<View>(R.id.thumbnailIv).performClick()
        val viewer = App.open(App.next(home)!!)
        val image = viewer.findViewById<ImageView>(R.id.image)
        // Glide loads off the main thread, so this polls up to 50 times at 100 ms, five seconds at
        // most, idling the main looper each time so the result can be delivered.
        for (i in 1..50) {
            if (image.drawable != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val expected = BitmapFactory.decodeFile(party.path)
        // Compares one pixel: the file's pixel at (48, 48) against the centre of the drawn bitmap,
        // which may be scaled to the view.
        assertEquals(expected.getPixel(48, 48), bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }

    @Test
    fun videoCardPlaysTheVideo() {
        val clip = File("stubs/statuses/clip.mp4").copyTo(File(App.folder(App.STATUSES), "clip.mp4"))
        val home = App.launch()
        App.tab(home, R.id.navigation_video)
        App.card(home, 0).findViewById<View>(R.id.thumbnailIv).performClick()
        val video = App.open(App.next(home)!!).findViewById<VideoView>(R.id.videoView)
        // The shadow keeps the path given to setVideoPath, and isPlaying shows that start was
        // called once the path was set.
        assertEquals(clip.absolutePath, shadowOf(video).videoPath)
        assertTrue(video.isPlaying)
    }
}
