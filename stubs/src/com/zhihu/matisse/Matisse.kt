// Stand-in for the Matisse media picker: hands the choice to the system's own content picker
// and reads its result back as Uris or file paths.
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import java.io.File

class Matisse private constructor(
    private val activity: Activity?,
    private val fragment: Fragment?
) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    internal fun start(intent: Intent, requestCode: Int) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity!!.startActivityForResult(intent, requestCode)
    }

    companion object {
        private var appContext: Context? = null

        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity, null)
        }

        fun from(fragment: Fragment): Matisse {
            appContext = fragment.requireContext().applicationContext
            return Matisse(null, fragment)
        }

        /**
         * Matisse reads its own result extra; here clip items come first, else the single data
         * Uri.
         */
        fun obtainResult(data: Intent?): List<Uri> {
            val clip = data?.clipData
            if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            return listOfNotNull(data?.data)
        }

        /**
         * A file: Uri gives its path; a content: Uri the file path its provider stores, or else a
         * copy of its content in the cache directory under its display name.
         */
        fun obtainPathResult(data: Intent?): List<String> = obtainResult(data).map { uri ->
            if (uri.scheme == "content") queryPath(uri) ?: copyToCache(uri)
            else uri.path ?: uri.toString()
        }

        private fun copyToCache(uri: Uri): String {
            val resolver = appContext!!.contentResolver
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment
            val file = File(appContext!!.cacheDir, name!!)
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file.path
        }

        private fun queryPath(uri: Uri): String? {
            val column = MediaStore.MediaColumns.DATA
            val cursor = appContext?.contentResolver?.query(uri, arrayOf(column), null, null, null)
            return cursor?.use {
                val index = it.getColumnIndex(column)
                if (index >= 0 && it.moveToFirst()) it.getString(index) else null
            }
        }
    }
}

/** The look-and-feel settings are accepted and left to the system picker. */
@Suppress("UNUSED_PARAMETER")
class SelectionCreator internal constructor(
    private val matisse: Matisse,
    private val mimeTypes: Set<MimeType>
) {
    private var maxSelectable = 1

    fun showSingleMediaType(single: Boolean) = this
    fun theme(themeId: Int) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this

    /**
     * Matisse rejects values below one; this stub does not.
     */
    fun maxSelectable(max: Int): SelectionCreator {
        maxSelectable = max
        return this
    }

    fun forResult(requestCode: Int) {
        val kinds = mimeTypes.map { it.mimeType.substringBefore('/') }.toSet()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (kinds.size == 1) kinds.first() + "/*" else "*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        matisse.start(intent, requestCode)
    }
}
