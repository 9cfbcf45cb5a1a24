/*
 * Hands a picked profile photo to CompleteAccountActivity for display. Picker errors are shown,
 * and removal does nothing.
 */
package app.user.registration

import android.widget.ImageView
import app.photo.PhotoPicker
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import java.io.File

/**
 * Handles photo selection/saving events for the profile picture.
 */
class ProfileImageCallback(
    private val activity: CompleteAccountActivity
) : PhotoPicker.Listener {

    override fun onPhotoSaved(file: File, path: String) {
        // The save flow uploads this file when it is set and skips the upload when it is null.
        activity.photoFile = file
        activity.loadPhoto(file, path)
    }

    override fun onError(e: Exception) {
        activity.showError(e)
    }

    override fun onPhotoRemoved(view: ImageView) {
        // No-op for profile image
    }
}
