/*
 * Adds each saved photo to the exam's image list and refreshes the carousel. Picker errors are
 * shown on the activity.
 */
package app.exam

import android.view.View
import android.widget.ImageView
import app.photo.PhotoPicker
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity
import java.io.File

internal class ExamPhotoListener(private val activity: CreateExamActivity) : PhotoPicker.Listener {

    override fun onPhotoSaved(file: File, fileName: String) {
        // This check runs before the add, so the image section is made visible only when the first
        // photo arrives.
        if (activity.imageFiles.isEmpty()) {
            activity.lnlImages.setVisibility(View.VISIBLE)
        }
        activity.imageFiles.add(file)
        activity.updateCarousel()
    }

    override fun onPhotoRemoved(view: ImageView) {
        // no-op
    }

    override fun onError(e: Exception) {
        activity.showError(e)
    }
}
