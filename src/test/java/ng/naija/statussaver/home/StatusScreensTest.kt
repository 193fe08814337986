/*
 * Runs each status-screen test three times through ParameterizedRobolectricTestRunner, once per
 * drawer item and the status folder that screen reads. reach returns the screen under test:
 * HomeActivity as launched for its own row, the other two started from its drawer and then opened
 * with App.open. The tests cover the tab listings and loading overlay, the banner ad, saving,
 * sharing, the viewers and the drawer's items and back handling. Files come from App.put, so every
 * listing is newest first.
 */
package ng.naija.statussaver.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView

import ng.naija.statussaver.App
import ng.naija.statussaver.R
import ng.naija.statussaver.activities.Twitter
import ng.naija.statussaver.image.ImageViewActivity
import ng.naija.statussaver.video.VideoActivity
import ng.naija.statussaver.videodownloader.MyActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration

/**
 * The jobs that HomeActivity, DemoActivity and gbwhatsapp share, each screen reached from the
 * launcher activity through its drawer item (HomeActivity is the launcher activity itself).
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class StatusScreensTest(private val drawerItem: Int, private val statuses: String) {

    companion object {
        /**
         * The store link that the shared app text is expected to embed.
         */
        const val STORE = "https://play.google.com/store/apps/details?id=ng.naija.statussaver"

        /**
         * Each array fills the constructor's two parameters in order: the drawer item, then the
         * status folder below external storage.
         */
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
        // App.next skips permission prompts, so this is the screen the drawer item started, which
        // App.open creates and resumes.
        return App.open(App.next(home)!!)
    }

    /** Runs the drawer's slide to its end, as drawn frames would. */
    private fun slide(drawer: DrawerLayout) = repeat(20) {
        // Twenty steps of 50 ms advance the clock by one second in all, and computeScroll after
        // each step lets the drawer's scroller reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        drawer.computeScroll()
    }

    /**
     * Searches the whole window's decor view, not just the content layout.
     */
    private fun progressShown(activity: Activity) = activity.window.decorView.findViewById<View>(R.id.progressIv) != null

    @Test
    fun tabsListTheirFilesWhileTheOverlayShows() {
        // Only new.png and old.jpg are images; the mp4 belongs to the video tab and the txt to no
        // tab.
        App.put(statuses, "new.png", "clip.mp4", "old.jpg", "notes.txt")
        App.put(App.SAVED, "kept.mp4")
        val activity = reach()
        assertEquals(listOf("new.png", "old.jpg"), App.listed(activity))

        App.tab(activity, R.id.navigation_video)
        assertEquals(listOf("clip.mp4"), App.listed(activity))
        assertEquals(View.VISIBLE, App.card(activity, 0).findViewById<View>(R.id.playIv).visibility)
        // Video cards show both the play icon and the save action.
        assertEquals(View.VISIBLE, App.card(activity, 0).findViewById<View>(R.id.downloadTv).visibility)

        App.tab(activity, R.id.navigation_saved)
        assertEquals(listOf("kept.mp4"), App.listed(activity))
        // Cards on the saved tab must hide the save action.
        assertEquals(View.GONE, App.card(activity, 0).findViewById<View>(R.id.downloadTv).visibility)

        // Setting the item directly, not through App.tab, leaves the load unfinished so the
        // overlay can be seen before settle lets it complete.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_images
        assertTrue(progressShown(activity))
        App.settle()
        assertFalse(progressShown(activity))
        assertEquals(listOf("new.png", "old.jpg"), App.listed(activity))
        assertEquals(View.GONE, App.card(activity, 0).findViewById<View>(R.id.playIv).visibility)
    }

    @Test
    fun bannerAdLoadsThroughTheAdsSdk() {
        // Checks only that a banner request is under way; no ad has to arrive.
        assertTrue(reach().findViewById<AdView>(R.id.adView).isLoading)
    }

    @Test
    fun saveCopiesTheStatusThenRunsTheScreensDownloadCallback() {
        App.put(statuses, "new.png")
        val activity = reach()
        val saved = File(App.folder(App.SAVED), "new.png")
        // This card was laid out on the images tab; clicking it after the switch to videos must
        // save nothing.
        val stale = App.card(activity, 0)
        App.tab(activity, R.id.navigation_video)
        stale.findViewById<View>(R.id.downloadTv).performClick()
        assertFalse(saved.exists())
        App.tab(activity, R.id.navigation_images)
        App.card(activity, 0).findViewById<View>(R.id.downloadTv).performClick()

        assertEquals("new.png", saved.readText())
        // Saving must broadcast a media-scanner request for the copied file.
        val scan = shadowOf(activity.application).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(saved), scan.data)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.status_saved_to_gallery)))
        assertTrue(ShadowToast.showedToast("Downloading status"))
        // Only on the gbwhatsapp screen does the download callback start a new gbwhatsapp screen
        // and finish the current one; the next check makes sure no further screen was started.
        assertEquals(drawerItem == R.id.gbwhatsapp, App.next(activity)?.component?.className == gbwhatsapp::class.java.name)
        assertNull(App.next(activity))
        assertEquals(drawerItem == R.id.gbwhatsapp, activity.isFinishing)
    }

    @Test
    fun shareSendsTheFileAndAGoneFileStartsNothing() {
        // The three files fill cards 0 and 1 on the images tab and card 0 on the video tab.
        val files = App.put(statuses, "new.png", "gone.png", "clip.mp4")
        val activity = reach()
        App.card(activity, 0).findViewById<View>(R.id.shareTv).performClick()
        val chooser = App.next(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        // The stream URI must point at the status file itself.
        assertEquals(files[0].absolutePath, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=ng.naija.statussaver"))

        // The card stays bound after its file is deleted, and sharing it must then start no
        // chooser.
        files[1].delete()
        App.card(activity, 1).findViewById<View>(R.id.shareTv).performClick()
        assertNull(App.next(activity))

        App.tab(activity, R.id.navigation_video)
        App.card(activity, 0).findViewById<View>(R.id.shareTv).performClick()
        // Video cards share with the video MIME type.
        assertEquals("video/*", App.next(activity)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun thumbnailOpensTheViewerOfItsKind() {
        val files = App.put(statuses, "new.png", "clip.mp4")
        val activity = reach()
        // Each thumbnail must open the viewer of its kind, handing the file's absolute path under
        // that viewer's own extra name.
        App.card(activity, 0).findViewById<View>(R.id.thumbnailIv).performClick()
        val image = App.next(activity)!!
        assertEquals(ImageViewActivity::class.java.name, image.component!!.className)
        assertEquals(files[0].absolutePath, image.getStringExtra("image"))

        App.tab(activity, R.id.navigation_video)
        App.card(activity, 0).findViewById<View>(R.id.thumbnailIv).performClick()
        val video = App.next(activity)!!
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(files[1].absolutePath, video.getStringExtra("path"))
    }

    @Test
    fun drawerOpensScreensAndDialogsAndClosesFirstOnBack() {
        val activity = reach()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Each item, chosen with the drawer already open, must start its screen and close the
        // drawer once the slide has run.
        val screens = mapOf(R.id.whatsapp to HomeActivity::class, R.id.business to DemoActivity::class,
            R.id.nav_open_video to MyActivity::class, R.id.nav_twitter_video to Twitter::class)
        for ((item, screen) in screens) {
            drawer.openDrawer(GravityCompat.START, false)
            App.drawer(activity, item)
            slide(drawer)
            assertEquals(screen.java.name, App.next(activity)!!.component!!.className)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }

        // About and Help use the app's own dialog layout with titleTv, messageTv and okBtn; Close
        // dismisses it.
        App.drawer(activity, R.id.nav_about)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("About", dialog.findViewById<TextView>(R.id.titleTv).text)
        assertEquals("Status Saver \n Version 1.0 \n\n " + activity.getString(R.string.privacy_policy),
            dialog.findViewById<TextView>(R.id.messageTv).text)
        assertEquals("Close", dialog.findViewById<Button>(R.id.okBtn).text)
        dialog.findViewById<Button>(R.id.okBtn).performClick()
        assertFalse(dialog.isShowing)

        App.drawer(activity, R.id.nav_help)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Help", dialog.findViewById<TextView>(R.id.titleTv).text)
        assertEquals(activity.getString(R.string.help_message), dialog.findViewById<TextView>(R.id.messageTv).text)

        App.drawer(activity, R.id.nav_share)
        val share = App.next(activity)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.share_app_text, STORE), share.getStringExtra(Intent.EXTRA_TEXT))

        App.drawer(activity, R.id.nav_rate)
        assertEquals("market://details?id=ng.naija.statussaver", App.next(activity)!!.dataString)
        // Rate first targets the market URI; once checkActivities makes unresolved intents fail
        // and only the web page resolves, the second tap is expected to fall back to the web link.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ng.naija.statussaver"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        App.drawer(activity, R.id.nav_rate)
        assertEquals(web.dataString, App.next(activity)!!.dataString)

        drawer.openDrawer(GravityCompat.START, false)
        // Back with the drawer open must close the drawer and keep the activity.
        activity.onBackPressed()
        slide(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        App.drawer(activity, R.id.gbwhatsapp)
        assertEquals(gbwhatsapp::class.java.name, App.next(activity)!!.component!!.className)
        // Opening gbwhatsapp finishes the current screen only when that screen is gbwhatsapp
        // itself; back then finishes any of the three.
        assertEquals(drawerItem == R.id.gbwhatsapp, activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
