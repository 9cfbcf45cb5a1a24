/*
 * Receives the document photo from the picker. It stores the file on the activity, shows it in
 * imvPhoto with Glide, and swaps layout1 for layout2. Errors are shown, and removal does nothing.
 */
package app.user.registration

import android.view.View
import android.widget.ImageView
import app.photo.PhotoPicker
import br.com.brirebex.sauver.ui.activity.user.GovernmentDocumentImageActivity
import com.bumptech.glide.Glide
import java.io.File

/**
 * Handles photo selection/capture events for the document image.
 */
class PhotoCaptureCallback(
    private val activity: GovernmentDocumentImageActivity
) : PhotoPicker.Listener {

    override fun onPhotoSaved(file: File, path: String) {
        // Kept on the activity so the chosen file stays available after this callback returns.
        activity.photoFile = file

        Glide.with(activity).load(file).into(activity.imvPhoto)
        activity.layout1.visibility = View.GONE
        activity.layout2.visibility = View.VISIBLE
    }

    override fun onError(e: Exception) {
        activity.showError(e)
    }

    override fun onPhotoRemoved(view: ImageView) {
        // No-op for document image
    }
}
