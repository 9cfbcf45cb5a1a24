/*
 * Lists places in a RecyclerView. It shows a shimmer placeholder while loading, an information
 * panel when the list is empty or loading fails, and the list otherwise. loadPlaces picks its
 * source from columns. With 1 it calls the search-listPlacesCall function and drops places already
 * marked true in allowedMap. Otherwise it loads the stored user's places through
 * AllowedInteractionUser and DoctorPlacesLoader. Both paths sort by full name and pass the result
 * to bindPlaces. The view is also the adapter's listener, so item clicks and deletes come back to
 * it.
 */
package br.com.brirebex.sauver.ui.view.allow

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PreferenceManager
import app.data.callbacks.ListCallback
import app.doctor.permission.DoctorPlacesLoader
import app.functions.response.PlacesForwarder
import app.util.ErrorMapper
import app.functions.call.FunctionCaller
import app.functions.response.PlacesCallback
import app.telemedicine.callback.CallListener
import app.signature.place.PlaceAdapter
import app.dialog.alert.AlertDialog
import app.presenter.allow.DisallowInteractionAction
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.PlacesQuery
import br.com.brirebex.sauver.ui.activity.allow.AllowDoctorActivity
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import app.preference.access.getPreferenceManager
import java.util.Collections

class AllowedesDoctorsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), PlaceAdapter.PlaceListener<Place> {
    var adapter: PlaceAdapter? = null

    var onAction: CallListener? = null
    /**
     * Read from the first styleable attribute, defaulting to 2. It chooses the data source in
     * loadPlaces, decides whether clicks open AllowDoctorActivity, and is passed to the adapter.
     */
    var columns = 2
    /**
     * Maps a place id to a flag. In search mode only an entry equal to true excludes a place; ids
     * that are missing or mapped to false are kept.
     */
    var allowedMap = mapOf<String, Boolean>()

    var filter = ""

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView
    /**
     * Assigned only if preferences hold a user at init time, so onItemClick checks isInitialized
     * before reading it.
     */
    lateinit var user: User

    private companion object {
        const val emptyCode = 0
    }

    init {
        inflate(context, R.layout.custom_allowedes_doctors, this)
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.AllowedesDoctorsView)
            columns = a.getInt(0, 2)
            a.recycle()
        }
        recycler = findViewById(R.id.custom_allowedes_doctors)
        sflPlaceholder = findViewById(R.id.custom_allowedes_doctors_placeholder)
        itvInformation = findViewById(R.id.custom_allowedes_doctors_information)
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user = it }
    }

    override fun onItemClick(item: Place, index: Int?) {
        // Clicks do nothing in the default 2-column mode or when no user was loaded. Otherwise
        // they open AllowDoctorActivity for the place with the user's id and no request. The
        // context cast requires the view to sit inside an Activity.
        if (columns != 2 && ::user.isInitialized) AllowDoctorActivity.start(
            context as Activity,
            item,
            AllowedInteractionUser(user.id),
            null
        )
    }

    override fun onItemLongClick(item: Place, index: Int?) {}

    override fun onDelete(item: Place, index: Int) {
        val alertDialog = AlertDialog()
        // Confirming the dialog runs DisallowInteractionAction with this view, the tapped place
        // and its index.
        alertDialog.create(
            context as Activity,
            context.getString(R.string.allowedes_doctors_alert_delete_title),
            context.getString(R.string.allowedes_doctors_alert_delete_content),
            callback = DisallowInteractionAction(this, item, index)
        )
        alertDialog.applyWindowPosition()
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) showInformation(
            context.getString(R.string.allowedes_doctors_not_title),
            context.getString(R.string.allowedes_doctors_not_found)
        ) else showContent()
    }

    fun showInformation(title: String, content: String?) {
        // showContent stops and hides the placeholder, and the next lines swap the recycler for
        // the information panel.
        showContent()
        recycler.visibility = View.GONE
        itvInformation.title = title
        itvInformation.content = content
        itvInformation.visibility = View.VISIBLE
    }

    fun showContent() {
        itvInformation.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }

    fun loadPlaces(allowedMap: Map<String, Boolean>) {
        // Only the placeholder is visible until a callback calls bindPlaces or showInformation.
        itvInformation.visibility = View.GONE
        sflPlaceholder.visibility = View.VISIBLE
        recycler.visibility = View.GONE

        sflPlaceholder.startShimmer()

        this.allowedMap = allowedMap

        // Mode 1 searches all places, skipping those marked in allowedMap
        if (columns == 1) FunctionCaller(SearchHits::class.java).callFunction(
            "search-listPlacesCall",
            PlacesQuery(""),
            PlacesForwarder(object : PlacesCallback {
                override fun onSuccess(objects: MutableList<Place>) {
                    val places = objects
                        .mapNotNull { place ->
                            if (allowedMap[place.id] != true) place
                            else null
                        }.toMutableList()
                    bindPlaces(sortPlaces(places))
                }

                override fun onError(exception: Exception) {
                    showInformation(
                        ErrorMapper.toUIErrorException(exception).content,
                        null
                    )
                }
            })
        )
        else {
            val callback = object : ListCallback<Place> {
                override fun onSuccess(objects: MutableList<Place>) {
                    bindPlaces(sortPlaces(objects))
                }

                override fun onError(exception: Exception) {
                    showInformation(
                        ErrorMapper.toUIErrorException(exception).content,
                        null
                    )
                }
            }
            // Without a stored user, the error path runs with a plain Exception, and ErrorMapper
            // produces the shown text.
            val currentUser = getPreferenceManager(PreferenceManager.getInstance()).user
            if (currentUser != null) AllowedInteractionUser(currentUser.id).get(DoctorPlacesLoader(callback))
            else callback.onError(Exception())
        }
    }

    fun bindPlaces(places: List<Place>) {
        if (places.isEmpty()) onEmptyChanged(true)
        else {
            showContent()
            // The adapter, layout manager and divider are set up only on the first non-empty bind.
            // Later binds only call list(places), so decorations are not stacked on reload.
            if (adapter == null) {
                adapter = PlaceAdapter(places, columns, this)
                recycler.layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )
                recycler.isFocusable = false
                recycler.isFocusableInTouchMode = false
                // The orientation argument 1 equals LinearLayout.VERTICAL, matching the vertical
                // layout manager.
                recycler.addItemDecoration(DividerItemDecoration(recycler.context, 1))
                recycler.adapter = adapter
            } else adapter?.list(places)
        }
    }

    fun sortPlaces(places: MutableList<Place>): MutableList<Place> {
        // Sorts the given list in place and returns that same list. Lists of zero or one element
        // are returned untouched.
        if (places.size > 1) Collections.sort(places, PlaceNameComparator())
        return places
    }

    /**
     * Casts each element to Place, so it only works on Place lists. compareValues orders a null
     * fullName before any name.
     */
    private class PlaceNameComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int = compareValues(
            (o1 as Place).fullName, (o2 as Place).fullName
        )
    }

}
