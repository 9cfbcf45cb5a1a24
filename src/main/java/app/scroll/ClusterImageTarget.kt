/*
 * Receives an image loaded by Glide, draws it into the renderer's shared image view, regenerates
 * the marker icon from that view and sets it on the given marker.
 */
package app.scroll

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

/** Target that puts the loaded place image into the marker icon.  */
class ClusterImageTarget(
    val renderer: ClusterItemRenderer,
    val callback: Marker
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        renderer.imageView.setImageDrawable(resource)
        // makeIcon renders whatever the shared imageView currently holds, so the drawable must be
        // set first.
        val icon = renderer.iconGenerator.makeIcon()
        callback.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
