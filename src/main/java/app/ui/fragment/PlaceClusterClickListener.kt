/*
 * Opens a PlaceBottomSheetFragment in the search fragment's child fragment manager when a map
 * cluster item is clicked, passing the clicked place as JSON under "PLACE".
 */
package app.ui.fragment

import android.os.Bundle
import app.exam.dialog.PlaceBottomSheetFragment
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.maps.ClusterPlaceItem
import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

class PlaceClusterClickListener<T : ClusterItem>(

        val fragment: PlacesSearchFragment,
        val places: List<Place>) : ClusterManager.OnClusterItemClickListener<T> {

    override fun onClusterItemClick(item: T): Boolean {

        // Assumes every clicked item is a ClusterPlaceItem; any other item type throws
        // ClassCastException.
        val place = (item as ClusterPlaceItem).place

        PlaceBottomSheetFragment().run {

            arguments = Bundle().apply {
                putString("PLACE", Gson().toJson(place))
            }

            show(fragment.childFragmentManager, "PlaceBottomSheet")
        }

        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false
    }
}
