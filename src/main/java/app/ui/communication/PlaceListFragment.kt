/*
 * Lists places near the device, narrowed by search text, insurances and specialities that all live
 * in one PlacesQuery. LocationHelper callbacks write each fix into the query and reload. A
 * disabled or timed-out location still loads, and shows an error only after the my-location menu
 * item was used. Search submissions and the filter dialog (through PlacesFilterCallback) both go
 * through applyQuery, which collapses the search item, stores the query, reloads and recolors the
 * filter icon. The query is saved as JSON and restored in onCreateView, and setupViews needs
 * findViews to have set the views first, as BaseFragment orders them.
 */
package app.ui.communication

import android.app.Activity
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.searchfilter.SearchFilterDialog
import app.functions.call.FunctionCaller
import app.functions.response.PlacesForwarder
import app.photo.LocationHelper
import app.telemedicine.callback.CallListener
import app.ui.base.fragment.BaseFragment
import app.ui.places.PlacesLoadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.PlacesQuery
import br.com.brirebex.sauver.ui.view.place.PlacesView
import com.google.gson.Gson

class PlaceListFragment : BaseFragment<PlaceListFragment>(), CallListener,
    LocationHelper.LocationCallback {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var placesView: PlacesView
    private lateinit var searchView: SearchView

    /**
     * The single query sent on every load; text search, coordinates and filters are written into
     * it, and applyQuery or a restore replaces it whole.
     */
    internal var query = PlacesQuery()

    /**
     * Last submitted text, put back into the search box on focus; an empty string means no active
     * text search.
     */
    private var searchQuery : String? = ""
    internal var searchItem : MenuItem? = null
    private var filterItem : MenuItem? = null
    /**
     * Set on submit and cleared when the box gains focus, so leaving the box without submitting
     * can be told apart and clears the search.
     */
    private var querySubmitted = false
    /**
     * Overridden by the "PLACE_TYPE" argument and handed to PlacesLoadCallback on each load.
     */
    private var placeType = "all"
    /**
     * True only after the my-location menu item, so location failures raise an error dialog for
     * that explicit request and not for the automatic one in setupViews.
     */
    private var locationRequested = false

    /**
     * Null until the first fix; copied into the query on each search change so text searches keep
     * the current position.
     */
    private var latitude : Double? = null
    private var longitude : Double? = null

    private val locationHelper = LocationHelper()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // LocationHelper resumes its request from here, since requestLocationPermissions asks
        // through this fragment.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onCreateView.
        outState.putString("PLACE_QUERY", Gson().toJson(query))
    }

    override fun onLocationSeekDone() {
        // Hides the host's waiting dialog through BaseFragment.
        refreshActivityContent()
    }


    override fun setupViews() {
        // Does nothing when the host is not a BaseActivity.
        getBaseActivity()?.let {
            it.appBar.setLiftOnScrollTargetViewId(R.id.communication_place_refresh)
        }

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                getmActivity(),
                R.color.colorTertiarySelected
            )
        )
        // Pull-to-refresh reruns the current query.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            loadPlaces()
            swipeRefreshLayout.isRefreshing = false
        }

        // This GPS message stays until a fix or a location failure calls loadPlaces, which swaps
        // it for the placeholder.
        placesView.showMessage(
            getmActivity().getString(R.string.dialog_error_content_off_line_gps_problem), null
        )
        locationHelper.requestLocation(getmActivity(), this)
    }

    /**
     * Each fix updates both the fields and the query, then reloads.
     */
    override fun onLocationChanged(lat: Double, lng: Double) {
        latitude = lat
        longitude = lng
        query.lat = lat
        query.lng = lng
        loadPlaces()
    }

    override fun requestLocationPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int
    ) {
        // Uses the fragment's requestPermissions so the result comes back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, requestCode)
    }

    override fun onPermissionDenied() {
    }

    override fun findViews() {
        swipeRefreshLayout = getRootView().findViewById(R.id.communication_place_refresh)
        placesView = getRootView().findViewById(R.id.communication_place_places)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search_doctor, menu)
        searchItem = menu.findItem(R.id.menu_search_doctor_search)
        filterItem = menu.findItem(R.id.menu_search_doctor_filter)
        // The search listeners are only wired when both menu items exist; otherwise searchView is
        // never assigned.
        filterItem?.let { filter ->
            searchItem?.let { search ->
                searchView = search.actionView as SearchView
                searchView.let {
                    it.queryHint = getmActivity().getString(R.string.search_title)
                    it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        // Stores the text, writes it into the query with the latest coordinates,
                        // then applies it; returning true marks the submit as handled.
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            querySubmitted = true
                            searchQuery = query
                            this@PlaceListFragment.query.let{placesQuery ->
                                placesQuery.search = query ?: ""
                                placesQuery.lat = latitude
                                placesQuery.lng = longitude
                                applyQuery(placesQuery)
                            }

                            return true
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            // Returning false leaves typing to SearchView, so no search runs per
                            // keystroke.
                            return false
                        }

                    })
                    it.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
                        override fun onFocusChange(view: View?, hasFocus: Boolean) {
                            // The stored text is put back without submitting (false), so focusing
                            // alone does not reload.
                            if (hasFocus) {
                                querySubmitted = false
                                searchView.setQuery(searchQuery, false)
                            } else {
                                // Example: after searching "clinic", the user focuses the box and
                                // leaves without submitting, so the text is reset to "" and the
                                // list reloads unfiltered. When searchQuery is already "", nothing
                                // reloads.
                                if (!querySubmitted && searchQuery != "") {
                                    searchQuery = ""
                                    this@PlaceListFragment.query.let{placesQuery ->
                                        placesQuery.search = ""
                                        placesQuery.lat = latitude
                                        placesQuery.lng = longitude
                                        applyQuery(placesQuery)
                                    }
                                }
                            }
                        }

                    })

                    // Tints the icon at menu creation, which covers filters restored from saved
                    // state.
                    updateFilterIcon()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        arguments?.let {
            placeType = it.getString("PLACE_TYPE") ?: placeType
        }
        // Restores the whole query, and searchQuery from it, so the search box shows the restored
        // text on focus.
        savedInstanceState?.let {
            it.getString("PLACE_QUERY")?.let { stringQuery ->
                query = Gson().fromJson(stringQuery, PlacesQuery::class.java)
                searchQuery = query.search
            }
        }
        return inflater.inflate(R.layout.fragment_communication_place, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_search_doctor_filter -> {
                // The dialog opens with the current selections; PlacesFilterCallback writes the
                // new ones back and applies them.
                val searchFilterDialog = SearchFilterDialog()
                searchFilterDialog.apply {
                    this.listener = PlacesFilterCallback(this@PlaceListFragment)
                    this.selectedInsurances = query.insurances
                    this.selectedSpecialities = query.specialities
                    this.initDialog(getmActivity(), getmActivity().getString(R.string.dialog_search_filter_title), this)
                }
            }
            R.id.menu_search_doctor_my_location -> {
                // Marks this as an explicit request, so a failure shows an error.
                locationRequested = true
                locationHelper.requestLocation(getmActivity(), this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Errors appear only when the host is a BaseActivity.
     */
    override fun onError(e: Exception) {
        getBaseActivity()?.let {
            it.showError(e)
        }
    }

    override fun releaseResources() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showLocationError(){
        // The flag is reset, so each explicit request shows at most one error.
        if (locationRequested){
            locationRequested = false
            val message = getString(R.string.dialog_error_content_off_line_gps_problem)
            val uiException = UIErrorException(content = message)
            getBaseActivity()?.let {
                it.showError(uiException)
            }
        }
    }

    /**
     * Still loads, using whatever coordinates the query already holds.
     */
    override fun onLocationDisabled() {
        showLocationError()
        loadPlaces()
    }

    override fun onLocationTimeout() {
        showLocationError()
        loadPlaces()
    }

    internal fun applyQuery(query: PlacesQuery) {
        // Collapsing runs on the UI thread and only once the menu has been created.
        searchItem?.let {
            getmActivity().runOnUiThread(SearchExpandRunnable(this, false))
        }
        this.query = query
        loadPlaces()
        updateFilterIcon()
    }

    override fun onHidden() {}

    override fun onShown() {}

    override fun onOfferRegistered() {
        refreshActivityContent()
    }

    override fun onLocalDescriptionSet() {
        showMessage()
    }

    /**
     * Shows the placeholder, then calls the "search-listPlacesCall" function with the query;
     * results go through PlacesForwarder to a PlacesLoadCallback bound to placesView and
     * placeType.
     */
    private fun loadPlaces() {
        val loadQuery = query ?: PlacesQuery()
        placesView.showPlaceholder()
        val placesLoadCallback = PlacesLoadCallback(placesView, placeType)
        FunctionCaller(SearchHits::class.java).apply {
            this.callFunction("search-listPlacesCall", loadQuery, PlacesForwarder(placesLoadCallback))
        }
        placesView.onAction = this
    }

    private fun updateFilterIcon() {
        filterItem?.let {
            // Example: one selected insurance and no specialities gives the colorTertiary tint;
            // both lists empty gives white. mutate keeps the tint off other users of the same
            // drawable.
            if (!(query.insurances.isEmpty() && query.specialities.isEmpty())) {
                val color = ContextCompat.getColor(getmActivity(), R.color.colorTertiary)
                it.icon?.let { icon ->
                    icon.mutate()
                    // BlendModeColorFilter needs API 29 (Q); older devices use the PorterDuff
                    // overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        icon.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                    } else {
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            } else {
                val color = ContextCompat.getColor(getmActivity(), R.color.white)
                it.icon?.let { icon ->
                    icon.mutate()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        icon.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                    } else {
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
    }
}
