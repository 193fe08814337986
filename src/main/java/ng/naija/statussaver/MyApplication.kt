package ng.naija.statussaver

import android.app.Application
import android.graphics.Typeface

/**
 * Makes the app's typeface once, when the app starts; the adapter and the dialogs apply it. No
 * font file ships with the app, so it is the platform's sans-serif.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appTypeface = Typeface.create("sans-serif", Typeface.NORMAL)
    }

    companion object {
        private lateinit var appTypeface: Typeface

        fun getTypeface(): Typeface {
            return appTypeface
        }
    }
}
