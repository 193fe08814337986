package ng.naija.statussaver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

import ng.naija.statussaver.home.StatusAdapter

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Drives the app as a user would: from the launcher activity, through the drawer, the bottom tabs
 * and the cards, on files put into the emulated external storage.
 */
object App {
    const val STATUSES = "WhatsApp/Media/.Statuses"
    const val SAVED = "WIFMediaSaver"

    fun folder(name: String): File = File(Environment.getExternalStorageDirectory(), name)

    /** Writes the files into the folder, the first one newest. */
    fun put(folder: String, vararg names: String): List<File> {
        val now = System.currentTimeMillis()
        return names.mapIndexed { i, name ->
            val file = File(folder(folder), name)
            file.parentFile!!.mkdirs()
            file.writeText(name)
            file.setLastModified(now - 60_000L * (i + 1))
            file
        }
    }

    /** Lets every AsyncTask started so far finish and hand its result to the main thread. */
    fun settle() {
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        done.await()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the manifest's launcher activity, as Android does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Creates, starts and resumes the activity that the intent names. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        settle()
        return activity
    }

    /** The next screen that the activity started, past the system's permission prompts. */
    fun next(activity: Activity): Intent? {
        var intent = shadowOf(activity).nextStartedActivity
        while (intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) intent = shadowOf(activity).nextStartedActivity
        return intent
    }

    /** Answers the system's storage permission prompt that the activity is showing. */
    fun answer(activity: Activity, result: Int) {
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*storage)
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        shadowOf(activity).receiveResult(activity.packageManager.buildRequestPermissionsIntent(storage), Activity.RESULT_OK, data)
    }

    fun drawer(activity: Activity, item: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    }

    fun tab(activity: Activity, item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        settle()
    }

    fun listed(activity: Activity): List<String> =
        (activity.findViewById<RecyclerView>(R.id.statusRcV).adapter as StatusAdapter).getFiles().map { it.name }

    /** The card at that position, laid out. */
    fun card(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.statusRcV)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
