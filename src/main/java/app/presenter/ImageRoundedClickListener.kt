/*
 * When the camera is active, each click builds a new PhotoPicker and routes its results through
 * FileCaptureCallback.
 */
package app.presenter

import android.app.Activity
import android.view.View
import app.photo.PhotoPicker
import br.com.brirebex.sauver.ui.view.ImageRoundedView

class ImageRoundedClickListener(private val imageView: ImageRoundedView) : View.OnClickListener {

    override fun onClick(v: View) {
        if (imageView.cameraActive) {
            PhotoPicker.PERMISSIONS
            // The view's context must be an Activity, or this cast throws.
            imageView.mediaHelper = PhotoPicker(imageView.context as Activity, imageView.fragment, true, false)
            imageView.mediaHelper?.pick(imageView, FileCaptureCallback(imageView))
        }
    }
}
