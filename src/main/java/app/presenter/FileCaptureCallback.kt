/*
 * Passes PhotoPicker results to an ImageRoundedView: a saved photo becomes its file, errors go to
 * onActionCamera when it is set and are dropped otherwise, and removals are ignored.
 */
package app.presenter

import android.widget.ImageView
import app.photo.PhotoPicker
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import java.io.File

class FileCaptureCallback(private val imageView: ImageRoundedView) : PhotoPicker.Listener {

    override fun onPhotoSaved(file: File, fileName: String) {
        imageView.file = file
    }

    override fun onError(exception: Exception) {
        imageView.onActionCamera?.onError(exception)
    }

    override fun onPhotoRemoved(v: ImageView) {
        // not handled here
    }
}
