package app.scroll

import android.content.Context
import android.view.ViewGroup
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.maps.ClusterPlaceItem
import de.hdodenhof.circleimageview.CircleImageView

class ClusterItemRenderer(
    val context: Context,
    map: h.i.a.b.i.a_2,
    clusterManager: h.i.f.a.b.c<ClusterPlaceItem>
) : h.i.f.a.b.e.b<ClusterPlaceItem>(context, map, clusterManager) {
    val iconGenerator = h.i.f.a.g.b(context)
    val imageView = CircleImageView(context)
    val imageWidth: Int
    val imageHeight: Int

    /**
     * Width and height read the same dimension, so the marker image is square, with equal padding
     * on all four sides.
     */
    init {
        imageWidth = context.resources.getDimension(R.dimen.custom_marker_image).toInt()
        imageHeight = context.resources.getDimension(R.dimen.custom_marker_image).toInt()
        imageView.layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
        val padding = context.resources.getDimension(R.dimen.custom_marker_padding).toInt()
        imageView.setPadding(padding, padding, padding, padding)
        iconGenerator.c(imageView)
    }

    /** Called before the cluster item's marker is rendered.
     * Sets the marker icon from the item picture.
     */
    override fun j(clusterItem: ClusterPlaceItem, markerOptions: h.i.a.b.i.h.e_2) {
        // This icon stays on the marker when the place has no image URL, since k then does
        // nothing.
        imageView.setImageResource(clusterItem.itemPicture)
        markerOptions.g = h.i.a.b.i.h.b.f(iconGenerator.a())
    }

    /** Called after the cluster item's marker is rendered.
     * Loads the place image, if there is one, and updates the marker icon with it.
     */
    override fun k(clusterItem: ClusterPlaceItem, targetCallback: h.i.a.b.i.h.d) {
        if (clusterItem.place.imageUrl != null) {
            val request = h.d.a.b.e(context)
                .o(clusterItem.place.imageUrl!!)
            request.x(h.d.a.a_2.b(android.R.anim.fade_in))
            val options = request.d(h.d.a.k.r.k_2.a)
            // The target reuses this renderer's single shared image view, so the loaded drawable
            // replaces whatever picture it last held.
            val target = ClusterImageTarget(this, targetCallback)
            options.u(target, null, options, h.d.a.q.e_2.a)
        }
    }

    override fun l(cluster: h.i.f.a.b.a_2<ClusterPlaceItem>): Boolean {
        return false
    }
}
