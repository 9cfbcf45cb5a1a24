/*
 * Takes a loaded list of places and decides what the places view shows. onSuccess drops places
 * whose fullName is empty or the text "null", filters the rest by the filter string, and sorts
 * them by name with PlaceNameComparator. An empty result only flags the view as empty. Otherwise
 * the first load builds the adapter and configures the recycler, and later loads just hand the new
 * list to the existing adapter.
 */
package app.ui.places

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.functions.response.PlacesCallback
import app.place.adapter.PlaceListAdapter
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.place.PlacesView

class PlacesLoadCallback(
    private val view: PlacesView,
    private val filter: String
) : PlacesCallback {

    override fun onSuccess(places: MutableList<Place>) {
        val filtered = places.filter { place ->

            // Regra base: nunca listar vazios
            if (place.fullName == "null" || place.fullName == "")
                return@filter false

            // Filtro principal
            when (filter) {
                "doctor" -> place.isDoctor
                "all"    -> true
                else     -> !place.isDoctor
            }
        }

        val sorted = filtered
            .sortedWith(PlaceNameComparator())
            .toMutableList()

        // Returns before showContent, so the content area is not shown for an empty result.
        if (sorted.isEmpty()) {
            view.onEmptyChanged(true)
            return
        }

        view.showContent()

        // A null placeListener marks the first load; the adapter and layout manager are set up
        // once and reused after that.
        if (view.placeListener == null) {

            view.placeListener = PlaceListAdapter(sorted, view)

            val layoutManager = LinearLayoutManager(
                view.context,
                RecyclerView.VERTICAL,
                false
            )

            view.recycler.layoutManager = layoutManager
            view.recycler.isFocusable = false
            view.recycler.isFocusableInTouchMode = false
            // Nested scrolling follows the view's placeholderEnabled flag.
            view.recycler.isNestedScrollingEnabled = view.placeholderEnabled
            view.recycler.adapter = view.placeListener

        } else {
            view.placeListener?.setItems(sorted)
        }
    }

    override fun onError(e: Exception) {
        val content = ErrorMapper.toUIErrorException(e).content
        view.showMessage(content, null)
    }

    /**
     * Orders places by fullName using compareValues, which places a null before any value.
     */
    class PlaceNameComparator : Comparator<Place> {
        override fun compare(o1: Place, o2: Place): Int {
            return compareValues(o1.fullName, o2.fullName)
        }
    }
}
