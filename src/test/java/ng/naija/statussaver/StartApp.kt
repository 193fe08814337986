package ng.naija.statussaver

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as Android would, under Robolectric: the manifest's launcher activity, with the
 * sample statuses of stubs/statuses in the messenger's status folder. It prints the files that
 * the screen lists and saves the screen to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val statuses = App.folder(App.STATUSES)
        File("stubs/statuses").listFiles()!!.sorted().forEachIndexed { i, sample ->
            sample.copyTo(File(statuses, sample.name)).setLastModified(System.currentTimeMillis() - 60_000L * (i + 1))
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = App.launch()
        // gives the thumbnails time to load
        repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }

        println(activity.javaClass.simpleName + " lists:")
        App.listed(activity).forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png")
    }
}
