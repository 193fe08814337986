package ng.naija.statussaver.home

import android.app.Activity
import android.view.View

import com.google.android.material.bottomnavigation.BottomNavigationView

import ng.naija.statussaver.App
import ng.naija.statussaver.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters

/**
 * The jobs that HomeActivity, DemoActivity and gbwhatsapp share, each screen reached from the
 * launcher activity through its drawer item (HomeActivity is the launcher activity itself).
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class StatusScreensTest(private val drawerItem: Int, private val statuses: String) {

    companion object {
        @JvmStatic
        @Parameters
        fun screens() = listOf(
            arrayOf(R.id.whatsapp, App.STATUSES),
            arrayOf(R.id.business, "WhatsApp Business/Media/.Statuses"),
            arrayOf(R.id.gbwhatsapp, "GBWhatsApp/Media/.Statuses"))
    }

    private fun reach(): Activity {
        val home = App.launch()
        if (drawerItem == R.id.whatsapp) return home
        App.drawer(home, drawerItem)
        return App.open(App.next(home)!!)
    }

    private fun progressShown(activity: Activity) = activity.window.decorView.findViewById<View>(R.id.progressIv) != null

    @Test
    fun tabsListTheirFilesWhileTheOverlayShows() {
        App.put(statuses, "new.png", "clip.mp4", "old.jpg", "notes.txt")
        App.put(App.SAVED, "kept.mp4")
        val activity = reach()
        assertEquals(listOf("new.png", "old.jpg"), App.listed(activity))

        App.tab(activity, R.id.navigation_video)
        assertEquals(listOf("clip.mp4"), App.listed(activity))
        assertEquals(View.VISIBLE, App.card(activity, 0).findViewById<View>(R.id.playIv).visibility)
        assertEquals(View.VISIBLE, App.card(activity, 0).findViewById<View>(R.id.downloadTv).visibility)

        App.tab(activity, R.id.navigation_saved)
        assertEquals(listOf("kept.mp4"), App.listed(activity))
        assertEquals(View.GONE, App.card(activity, 0).findViewById<View>(R.id.downloadTv).visibility)

        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_images
        assertTrue(progressShown(activity))
        App.settle()
        assertFalse(progressShown(activity))
        assertEquals(listOf("new.png", "old.jpg"), App.listed(activity))
        assertEquals(View.GONE, App.card(activity, 0).findViewById<View>(R.id.playIv).visibility)
    }
}
