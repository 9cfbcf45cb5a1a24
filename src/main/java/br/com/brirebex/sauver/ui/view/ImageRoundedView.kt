/*
 * A circular image view that shows a local file or a path through Glide, falling back to drawable
 * placeholders. The placeholder resources and cameraActive come from XML attributes, and clicks
 * are handed to ImageRoundedClickListener. Assigning file triggers loadImage, which first reports
 * the file or path to onActionCamera and then starts the Glide request into this view.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import app.attr.AttrIds
import app.photo.PhotoPicker
import app.presenter.ImageRoundedClickListener
import br.com.brirebex.sauver.R
import de.hdodenhof.circleimageview.CircleImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File

class ImageRoundedView(context: Context, attrs: AttributeSet?) : CircleImageView(context, attrs) {

    var file: File? = null
        set(image) {
            field = image
            loadImage(field, null)
        }

    var cameraActive: Boolean = false
    var placeholder: Int = R.drawable.avatar_placeholder_light
    var placeholderError: Int = R.drawable.avatar_placeholder_light

    var fragment: Fragment? = null
    var mediaHelper: PhotoPicker? = null
    var onActionCamera: ImageActionListener? = null

    interface ImageActionListener {
        fun onUrlSelected(url: String)
        fun onFileSelected(thumbFile: File, photoPath: String)
        fun onError(e: Exception)
    }

    init {

        if (attrs != null) {

            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.imageRoundedView)
            this.placeholder = attrArray.getResourceId(1, this.placeholder)
            this.cameraActive = attrArray.getBoolean(0, this.cameraActive)
            this.placeholderError = attrArray.getResourceId(2, this.placeholderError)
            attrArray.recycle()
        }

        setOnClickListener(ImageRoundedClickListener(this))
    }

    /**
     * When both arguments are null, it shows the placeholder with no callback or request.
     * Otherwise the file wins over the path when both are given, yet each non-null one is still
     * reported to onActionCamera.
     */
    fun loadImage(fileItem: File?, imagePath: String?) {

        if (fileItem == null && imagePath == null) {
            setImageResource(placeholder)
            return
        }

        if (fileItem != null)
            onActionCamera?.onFileSelected(fileItem, fileItem.path)

        if (imagePath != null)
            onActionCamera?.onUrlSelected(imagePath)

        // The request follows this view's fragment or activity lifecycle.
        val requestManager = Glide.with(this)

        val options = RequestOptions()
        options.placeholder(this.placeholder)
        options.error(this.placeholderError)
        var modelToLoad: Any? = null

        synchronized(requestManager) {
            // Changes the default options of the shared request manager, not only those of this
            // request.
            requestManager.applyDefaultRequestOptions(options)
            modelToLoad = fileItem ?: imagePath
        }

        val builder = requestManager.asDrawable().load(modelToLoad)
        // DATA caches the original fetched data on disk rather than the decoded or transformed
        // result.
        val request = builder.diskCacheStrategy(DiskCacheStrategy.DATA)
        request.transition(GenericTransitionOptions.with(android.R.anim.fade_in))
        request.into(this)
    }
}
