/*
 * Launches the app from its launcher intent and checks that HomeActivity's first tab lists only
 * the status images, newest first.
 */
package ng.naija.statussaver

import ng.naija.statussaver.home.HomeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherShowsTheStatusImagesNewestFirst() {
        App.put(App.STATUSES, "new.jpg", "clip.mp4", "middle.png", "notes.txt", "old.png")
        val activity = App.launch()
        assertTrue(activity is HomeActivity)
        // App.put makes each name a minute older than the one before, so this is date order; the
        // mp4 and txt files are left out.
        assertEquals(listOf("new.jpg", "middle.png", "old.png"), App.listed(activity))
    }
}
