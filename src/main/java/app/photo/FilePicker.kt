/*
 * Launches the system picker for openable files of mimeType with request code 201. It goes through
 * the fragment when one is given and through the activity otherwise, so the result arrives in that
 * component's onActivityResult.
 */
package app.photo

import android.Manifest
import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import java.io.File

class FilePicker constructor(
    val activity: Activity,
    val fragment: Fragment? = null
) {
    companion object {
        val STORAGE_PERMISSIONS = arrayOf<String>(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    interface FilePickerCallback  {
        fun onPickStarted()
        fun onPickFinished()
        fun onFileSelected(file: File, name: String)
        fun onError(e: Exception)
    }
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var callback: FilePickerCallback
    var mimeType: String = "*/*"

    fun openPicker() {
        val chooseFile = Intent()
        chooseFile.type = mimeType
        chooseFile.action = Intent.ACTION_GET_CONTENT
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        // When fragment is non-null, its call returns Unit, so the activity call is skipped.
        fragment?.startActivityForResult(chooseFile, 201) ?:
        activity.startActivityForResult(chooseFile, 201)
    }
}
