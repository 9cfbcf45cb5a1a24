/*
 * Shows a list of places in one of three exclusive states: a shimmering placeholder, the recycler,
 * or an information message. As the adapter's PlaceListener it receives emptiness changes, which
 * switch between the message and the list, and chat taps, which go to ChatLauncher with onAction.
 * A new view starts in the placeholder state.
 */
package br.com.brirebex.sauver.ui.view.place

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.attr.AttrIds
import app.telemedicine.callback.CallListener
import app.ui.actions.ChatLauncher
import app.place.adapter.PlaceListAdapter
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class PlacesView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), PlaceListAdapter.PlaceListener<Place> {
    var placeListener: PlaceListAdapter? = null
    var onAction: CallListener? = null

    var placeholderEnabled: Boolean = false
    var recycler: RecyclerView
    var placeholder: ShimmerFrameLayout
    var information: InformationView

    init {
        View.inflate(context, R.layout.custom_places, this)

        // Only the boolean at index 0 of the styled attributes is read, defaulting to false; with
        // no XML attributes placeholderEnabled stays false.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, AttrIds.placesViewAttrs)
            placeholderEnabled = array.getBoolean(0, false)
            array.recycle()
        }

        recycler = findViewById(R.id.custom_places)
        placeholder = findViewById(R.id.custom_places_placeholder)
        information = findViewById(R.id.custom_places_information)

        // Runs unconditionally, so the shimmer keeps going until showContent or showMessage is
        // called.
        showPlaceholder()
    }

    /**
     * Passes false as the third argument and onAction as the listener, so a null onAction reaches
     * ChatLauncher as null.
     */
    override fun onChatClick(place: Place, position: Int) {
        // the fourth argument is left to its default value
        ChatLauncher.startChat(context, place, false, listener = onAction)
    }

    override fun onItemClick(item: Place, position: Int?) {
        val place: Place = item as Place
    }

    override fun onItemLongClick(item: Place, position: Int?) {
        val place: Place = item as Place
    }

    /**
     * True swaps the list for the not-found title and text; false shows the list again.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title: String = context.getString(R.string.custom_place_doctor_not_found_title)
            val content: String? = context.getString(R.string.custom_place_doctor_not_found)
            showMessage(title, content)
        } else {
            showContent()
        }
    }

    /**
     * Runs showContent first so the placeholder is hidden and its shimmer stopped. The message then
     * replaces the recycler.
     */
    fun showMessage(message: String, content: String?) {
        this.showContent()
        this.recycler.visibility = GONE
        this.information.title = message
        this.information.content = content
        this.information.visibility = VISIBLE
    }

    /**
     * Leaves only the recycler visible and stops the shimmer while hiding the placeholder.
     */
    fun showContent() {
        this.information.visibility = GONE
        this.recycler.visibility = VISIBLE
        this.placeholder.stopShimmer()
        this.placeholder.visibility = GONE
    }

    /**
     * The shimmer is started after the placeholder becomes visible, with the list and message
     * hidden.
     */
    fun showPlaceholder() {
        this.information.visibility = GONE
        this.placeholder.visibility = VISIBLE
        this.recycler.visibility = GONE
        this.placeholder.startShimmer()
    }

    companion object {
        const val DEFAULT_STATE: Int = 0
    }
}
