/*
 * Lets the user crop a local image whose file path arrives in the CROP_IMAGE_URL extra; without
 * that extra the screen closes at once. Rotation and completion come from the options menu, and
 * the cropped result goes asynchronously to a CropResultListener built with this activity.
 */
package br.com.brirebex.sauver.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.ui.base.BaseActivity
import app.ui.callback.CropResultListener
import br.com.brirebex.sauver.R
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

/**
 * Crop image activity
 */
class CropImageActivity: BaseActivity<CropImageActivity>() {


    lateinit var cropView: CropImageView
    var imageUrl: String? = null


    /*
     * Created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            it.getString("CROP_IMAGE_URL")?.let { url -> imageUrl = url }
        }

        // Without a path no layout is set, and initListeners then does nothing because it checks
        // imageUrl again.
        if (imageUrl != null) {
            finishOnBack = false
            setContentView(R.layout.activity_crop_image)

            setTitleText(getString(R.string.crop_image_title))

        }

        else {
            finishWithAnimation()
        }

    }


    /*
     * Init views
     */
    override fun initViews() {
        cropView = findViewById(R.id.crop_image_view)
    }


    /*
     * Init listeners
     */
    override fun initListeners() {

        imageUrl?.let {

            cropView.setCropShape(CropImageView.CropShape.RECTANGLE)
            // The extra is treated as a file system path, not a URI string, so it is wrapped in a
            // File before being turned into a file URI.
            cropView.setImageUriAsync(Uri.fromFile(File(it)))
            cropView.setOnCropImageCompleteListener(CropResultListener(this))
        }

    }


    /*
     * Create options menu
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_crop_image, menu)
        return super.onCreateOptionsMenu(menu)
    }



    /*
     * Menu item selected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Each tap turns the image a further 90 degrees.
            R.id.menu_crop_image_rotate -> cropView.rotateImage(90)
            R.id.menu_crop_image_done -> cropView.getCroppedImageAsync()
        }

        return super.onOptionsItemSelected(item)
    }
}
