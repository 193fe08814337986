/*
 * Static helpers for media files: they tell the media scanner about a saved file, set one typeface
 * on many views, tell images from videos by MIME type, and send a file to a share chooser. The
 * type checks take the MIME type from the content resolver for content URIs and from the file
 * extension otherwise, then test it for a substring. shareFile uses isImage to pick both its
 * chooser title and its intent type. All helpers sit in the companion object and keep no state.
 */
package ng.naija.statussaver.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.TextInputEditText

import java.io.File

class MediaUtils {

    companion object {
        // Asks the media scanner to index the file (whole storage on older releases)
        fun scanFile(context: Context, file: File) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val scanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                // Uri.fromFile gives a file-scheme URI, so the scanner is pointed at this one
                // file's path.
                val contentUri = Uri.fromFile(file)
                scanIntent.data = contentUri
                context.sendBroadcast(scanIntent)
            } else {
                context.sendBroadcast(
                    Intent(
                        "android.intent.action.MEDIA_MOUNTED",
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())
                    )
                )
            }
        }

        /**
         * The views are typed Any so callers can pass a mix of widgets. Each view is matched
         * against the branches in order, and only the first matching branch sets the typeface.
         * Objects of no listed type are skipped without error.
         */
        fun applyTypeface(typeface: Typeface, vararg views: Any) {
            views.forEach {
                when (it) {
                    is TextView -> it.typeface = typeface
                    is EditText -> it.typeface = typeface
                    is TextInputEditText -> it.typeface = typeface
                    is TextInputLayout -> it.typeface = typeface
                    is Button -> it.typeface = typeface
                    is RadioButton -> it.typeface = typeface
                    is AppCompatTextView -> it.typeface = typeface
                    is AppCompatEditText -> it.typeface = typeface
                    is AppCompatRadioButton -> it.typeface = typeface
                    is AppCompatButton -> it.setTypeface(typeface)
                }
            }
        }

        fun isImage(context: Context, path: String): Boolean {
            val uri = Uri.parse(path)
            val cR = context.contentResolver
            var type: String?
            type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                cR.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(
                    uri.toString()
                )
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase()
                )

            }
            // An unknown extension, or no extension at all, leaves the type null and returns
            // false. Any type containing "image", such as image/png, passes.
            if (type != null && type.contains("image")) {
                return true
            }
            return false
        }

        fun shareFile(context: Context, file: File) {
            // The same check picks the intent type below.
            val chooserTitle = if (MediaUtils.isImage(context, file.path)) "Share Image" else "Share Video"
            val shareIntent = Intent(Intent.ACTION_SEND)

            // When the file is missing, nothing is started and the caller gets no signal.
            if (file.exists()) {
                // Every type that is not an image, including unknown ones, is shared as video.
                shareIntent.type = if (MediaUtils.isImage(context, file.path)) "image/*" else "video/*"
                shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse("file://" + file.absolutePath)
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "WhatsApp Status Downloaded Via https://play.google.com/store/apps/details?id=ng.naija.statussaver "
                )
                // The chooser wraps the send intent, so the user picks a target app each time
                // under the chosen title.
                context.startActivity(Intent.createChooser(shareIntent, chooserTitle))
            }

        }

        /**
         * Same steps as isImage but tests for "video", so a path resolving to video/mp4 returns
         * true. Both checks return false for other types, such as audio.
         */
        fun isVideo(context: Context, path: String): Boolean {
            val uri = Uri.parse(path)
            val cR = context.contentResolver
            var type: String?
            type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                cR.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(
                    uri.toString()
                )
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase()
                )

            }
            return type != null && type.contains("video")
        }
    }
}
