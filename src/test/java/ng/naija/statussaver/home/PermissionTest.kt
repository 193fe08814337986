/*
 * Checks how the status screens ask for the storage permission and react to each answer.
 * App.answer feeds the system prompt's result back to the activity, and the rationale flag set on
 * the shadow package manager picks which dialog follows a denial. The first test walks
 * HomeActivity through a denial on start, a rationale dialog on a tab and the redirect to
 * settings. The second repeats these steps on the business and gbwhatsapp screens, whose own
 * dialog can ask again, send to settings or close the screen.
 */
package ng.naija.statussaver.home

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ng.naija.statussaver.App
import ng.naija.statussaver.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {

    /**
     * Only fits dialogs that use the platform message view, as HomeActivity's permission dialogs
     * do here.
     */
    private fun latestDialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text

    @Test
    fun homeAsksOnStartAndEachTabExplainsAfterADenialAndSendsToSettingsAfterTheLast() {
        val home = App.launch()
        val first = shadowOf(home).lastRequestedPermission
        assertEquals(WRITE_EXTERNAL_STORAGE, first.requestedPermissions.single())
        // With no rationale flag set, a denial is expected to bring the dialog whose positive
        // button leads to the app's settings page.
        App.answer(home, PERMISSION_DENIED)
        assertEquals("Storage Permission is Compulsory for this Feature \r\nGrant Now?", latestDialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        App.settle()
        val settings = App.next(home)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent must carry the app's own package as its data URI.
        assertEquals("package:ng.naija.statussaver", settings.dataString)

        App.tab(home, R.id.navigation_video)
        val second = shadowOf(home).lastRequestedPermission
        // Switching tab must start a fresh request, not leave the first as the latest.
        assertNotSame(first, second)
        // With the rationale flag true, the next denial is expected to make the following tab
        // explain before asking again.
        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        App.answer(home, PERMISSION_DENIED)

        App.tab(home, R.id.navigation_images)
        assertEquals("Storage Permission is Needed to Access External Files", latestDialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        App.settle()
        assertNotSame(second, shadowOf(home).lastRequestedPermission)
        // The request started from the explanation dialog carries request code 2.
        assertEquals(2, shadowOf(home).lastRequestedPermission.requestCode)
    }

    @Test
    fun businessAndGbAskAgainOrExitOnADenialAndReloadTheTabOnAGrant() {
        // Both screens run the same sequence, each from a fresh launch.
        for ((item, statuses) in mapOf(R.id.business to "WhatsApp Business/Media/.Statuses",
                R.id.gbwhatsapp to "GBWhatsApp/Media/.Statuses")) {
            val home = App.launch()
            App.drawer(home, item)
            val screen = App.open(App.next(home)!!)
            val pm = shadowOf(screen.packageManager)

            pm.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
            App.answer(screen, PERMISSION_DENIED)
            var dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(screen.getString(R.string.no_permission), dialog.findViewById<TextView>(R.id.titleTv).text)
            // Back must not dismiss this dialog; only its buttons close it.
            dialog.onBackPressed()
            assertTrue(dialog.isShowing)
            val request = shadowOf(screen).lastRequestedPermission
            dialog.findViewById<Button>(R.id.okBtn).performClick()
            assertNotSame(request, shadowOf(screen).lastRequestedPermission)

            // Without the rationale flag, the same dialog's OK button is expected to open the
            // app's settings instead of asking again.
            pm.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
            App.answer(screen, PERMISSION_DENIED)
            ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.okBtn).performClick()
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, App.next(screen)!!.action)

            // These files appear after launch, so the grant must reload the tab: the video tab
            // then lists only the mp4.
            App.put(statuses, "late.png", "late.mp4")
            App.tab(screen, R.id.navigation_video)
            App.answer(screen, PERMISSION_GRANTED)
            App.settle()
            assertEquals(listOf("late.mp4"), App.listed(screen))

            // Revoking the grant makes the saved tab ask again; cancelling the dialog after that
            // denial must finish the screen.
            shadowOf(screen.application).denyPermissions(WRITE_EXTERNAL_STORAGE)
            App.tab(screen, R.id.navigation_saved)
            App.answer(screen, PERMISSION_DENIED)
            dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<Button>(R.id.cancelBtn).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}
