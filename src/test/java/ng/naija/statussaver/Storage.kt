package ng.naija.statussaver

import android.os.AsyncTask
import android.os.Environment
import android.os.Looper

import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The emulated external storage that the screens read, and a wait for their AsyncTasks.
 */
object Storage {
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
}
