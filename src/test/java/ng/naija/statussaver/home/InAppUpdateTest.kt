/*
 * Drives HomeActivity's in-app update handling against Play Core's FakeAppUpdateManager, which
 * FakePlayStore hands out from AppUpdateManagerFactory.create. Each test sets
 * FakePlayStore.manager before App.launch, because the assertions expect the update check to have
 * run while the activity started. instrumentedPackages is needed so Robolectric applies that
 * shadow to the Play Core factory. The tests cover a flexible update through download and restart,
 * an update info that allows no update type, and a failed flow reported through onActivityResult.
 */
package ng.naija.statussaver.home

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

import androidx.test.platform.app.InstrumentationRegistry

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.android.play.core.tasks.Tasks

import ng.naija.statussaver.App

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakePlayStore::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
class InAppUpdateTest {

    /**
     * Returns null while no snackbar is attached, since findViewById then finds no view with that
     * id.
     */
    private fun snackbarText(activity: Activity) = activity.findViewById<TextView>(MaterialR.id.snackbar_text)?.text

    @Test
    fun flexibleUpdateDownloadsThenOffersARestartAgainOnResume() {
        val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        FakePlayStore.manager = store
        // Offers version code 2; the assertions below expect a flexible flow to be started during
        // launch.
        store.setUpdateAvailable(2)
        val home = App.launch()
        assertTrue(store.isConfirmationDialogVisible)
        assertEquals(AppUpdateType.FLEXIBLE, store.typeForUpdateInProgress)

        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        // settle idles the main looper, so the snackbar raised by the finished download is shown
        // before the text is read.
        App.settle()
        assertEquals("An update has just been downloaded.", snackbarText(home))

        // The text view sits two levels below the snackbar layout; detaching that layout clears
        // the first snackbar, so the next assertion passes only if resuming shows the restart
        // offer again.
        val snackbar = home.findViewById<TextView>(MaterialR.id.snackbar_text).parent.parent as ViewGroup
        (snackbar.parent as ViewGroup).removeView(snackbar)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home)
        App.settle()
        assertEquals("An update has just been downloaded.", snackbarText(home))
        home.findViewById<TextView>(MaterialR.id.snackbar_action).performClick()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun anUpdateThatAllowsNeitherTypeStartsNoFlow() {
        val app = RuntimeEnvironment.getApplication()
        // Builds an info that reports an available update but, as the test name says, allows
        // neither update type; the overridden getAppUpdateInfo hands exactly this info to the
        // activity.
        val info = AppUpdateInfo.a(app.packageName, 2, UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN,
            null, 0, 0, 0, 0, 0, null, null, null, null)
        val store = object : FakeAppUpdateManager(app) {
            override fun getAppUpdateInfo(): Task<AppUpdateInfo> = Tasks.a(info)
        }
        FakePlayStore.manager = store
        // For such an info the activity must neither finish nor open the confirmation dialog.
        assertFalse(App.launch().isFinishing)
        assertFalse(store.isConfirmationDialogVisible)
    }

    @Test
    fun aFailedUpdateFlowShowsAToast() {
        FakePlayStore.manager = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        val home = App.launch()
        // A cancelled result for request code 1991 is expected to show the failure toast.
        shadowOf(home).callOnActivityResult(1991, Activity.RESULT_CANCELED, null)
        assertEquals("App Update failed, please try again on the next app launch.", ShadowToast.getTextOfLatestToast())
    }
}
