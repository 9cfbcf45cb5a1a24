/*
 * Saves the cropped bitmap and, on success, returns its file path to the caller as an OK result
 * under CROP_IMAGE_URL_DONE, then closes the crop screen.
 */
package app.ui.callback

import android.app.Activity
import android.content.Intent
import app.util.AndroidUtils
import br.com.brirebex.sauver.ui.activity.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageView

class CropResultListener(private val activity: CropImageActivity) : CropImageView.OnCropImageCompleteListener {

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        val cropped = result.bitmap
        val savedTo = AndroidUtils.saveBitmap(activity, cropped)
        // If saving returns null, no result is set and the screen stays open.
        if (savedTo != null) {
            val intent = Intent()
            intent.putExtra("CROP_IMAGE_URL_DONE", savedTo.path)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finishWithAnimation()
        }
    }
}
