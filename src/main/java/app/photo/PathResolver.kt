package app.photo

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Resolves a picked content or file URI to a path on disk, or null when the provider gives none.
 */
object PathResolver {

    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        if (!"content".equals(uri.scheme, ignoreCase = true)) {
            return null
        }
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
            }?.takeIf { File(it).exists() }
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Makes an empty file named [name] + [ext] in the app's cache folder, or returns null if it can't.
 */
fun createFile(context: Context, name: String, ext: String): File? {
    return try {
        val file = File(context.cacheDir, name + ext)
        if (file.exists() || file.createNewFile()) file else null
    } catch (e: Exception) {
        null
    }
}
