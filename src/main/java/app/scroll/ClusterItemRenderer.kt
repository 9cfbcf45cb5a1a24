package app.scroll

import android.content.Context
import android.view.ViewGroup
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.maps.ClusterPlaceItem
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import de.hdodenhof.circleimageview.CircleImageView

class ClusterItemRenderer(
    val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<ClusterPlaceItem>
) : DefaultClusterRenderer<ClusterPlaceItem>(context, map, clusterManager) {
    val iconGenerator = IconGenerator(context)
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
        iconGenerator.setContentView(imageView)
    }

    /** Called before the cluster item's marker is rendered.
     * Sets the marker icon from the item picture.
     */
    override fun onBeforeClusterItemRendered(clusterItem: ClusterPlaceItem, markerOptions: MarkerOptions) {
        // This icon stays on the marker when the place has no image URL, since onClusterItemRendered then does
        // nothing.
        imageView.setImageResource(clusterItem.itemPicture)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
    }

    /** Called after the cluster item's marker is rendered.
     * Loads the place image, if there is one, and updates the marker icon with it.
     */
    override fun onClusterItemRendered(clusterItem: ClusterPlaceItem, targetCallback: Marker) {
        if (clusterItem.place.imageUrl != null) {
            val request = Glide.with(context)
                .load(clusterItem.place.imageUrl!!)
            request.transition(GenericTransitionOptions.with(android.R.anim.fade_in))
            val options = request.diskCacheStrategy(DiskCacheStrategy.ALL)
            // The target reuses this renderer's single shared image view, so the loaded drawable
            // replaces whatever picture it last held.
            val target = ClusterImageTarget(this, targetCallback)
            options.into(target)
        }
    }

    override fun shouldRenderAsCluster(cluster: Cluster<ClusterPlaceItem>): Boolean {
        return false
    }
}
