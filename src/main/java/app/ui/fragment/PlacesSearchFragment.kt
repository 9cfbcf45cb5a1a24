/*
 * Shows places returned by a remote search on a Google map, grouped into clusters, and drives that
 * search from the toolbar's search view, a filter dialog and the device location. Every search
 * goes through searchByText, which writes the current text and coordinates into the shared
 * placesQuery and hands it to searchPlaces. That method resets the map, the camera and the
 * location marker, then calls the remote function and fills the cluster manager when results
 * arrive. The map must be ready first: onMapReady stores it and only then starts the location
 * request whose callbacks run the first search. The query survives recreation as JSON in the saved
 * state, and lastQuery carries the search text across location updates and focus changes.
 */
package app.ui.fragment

import android.app.Activity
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

import app.dialog.alert.SimpleAlertDialog
import app.dialog.searchfilter.SearchFilterDialog
import app.functions.call.FunctionCaller
import app.functions.response.PlacesCallback
import app.functions.response.PlacesForwarder
import app.photo.LocationHelper
import app.scroll.ClusterItemRenderer
import app.ui.base.fragment.BaseFragment

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.PlacesQuery
import br.com.brirebex.sauver.model.maps.ClusterPlaceItem

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterManager

class PlacesSearchFragment : BaseFragment<PlacesSearchFragment>(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, LocationHelper.LocationCallback {

    /**
     * Null until onMapReady; every map step in searchPlaces is skipped or guarded while it is
     * null.
     */
    private var map : GoogleMap? = null
    /**
     * Marker for the user's own position, replaced on each search and set only once both
     * coordinates are known.
     */
    private var currentLocationMarker : Marker? = null
    /**
     * Non-null while the GPS error dialog is open, so showGpsErrorDialog opens at most one; it is
     * cleared when that dialog is dismissed.
     */
    private var gpsErrorDialog : SimpleAlertDialog? = null
    /**
     * Set when the empty-result dialog is created; while it stays non-null, later empty results
     * open no new dialog.
     */
    var placesErrorDialog : SimpleAlertDialog? = null
    /**
     * Created lazily on the first non-empty result, together with clusterRenderer, and reused by
     * later searches.
     */
    private var clusterManager : ClusterManager<ClusterPlaceItem>? = null
    private var clusterRenderer : ClusterItemRenderer? = null
    private lateinit var searchView : SearchView
    /**
     * Public so ActionViewToggle can expand or collapse it; null until the options menu is built.
     */
    var searchMenuItem : MenuItem? = null
    private var filterMenuItem : MenuItem? = null
    /**
     * True after a submit, so losing focus right after submitting does not reset the search;
     * gaining focus sets it back to false.
     */
    private var querySubmitted : Boolean = false
    /**
     * Stay null until the location helper reports a fix; null coordinates make searchPlaces use
     * the fallback camera.
     */
    private var latitude : Double? = null
    private var longitude : Double? = null
    private var locationHelper : LocationHelper = LocationHelper()
    private var clusterItems : MutableList<ClusterPlaceItem> = arrayListOf()
    /**
     * Text of the most recent search, reused when location or GPS state changes so a new fix
     * re-runs the same text.
     */
    private var lastQuery : String = ""
    /**
     * One shared query object: searchByText writes into it, the filter dialog reads its lists and
     * onSaveInstanceState serialises it.
     */
    var placesQuery : PlacesQuery = PlacesQuery()

    override fun findViews() {
    }

    /**
     * Map setup is asynchronous; onMapReady receives the map once the child SupportMapFragment has
     * it.
     */
    override fun setupViews() {

        (childFragmentManager.findFragmentById(R.id.search_map) as SupportMapFragment).getMapAsync(this)
    }

    override fun releaseResources() {
    }

    override fun onHidden() {
    }

    override fun onShown() {
        baseActivity?.setToolbarVisible(true)
        baseActivity?.setTitleText(getString(R.string.search_title))
    }

    /**
     * Each new fix updates the stored coordinates and repeats the last search, so the results and
     * camera follow the user.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude

        searchByText(lastQuery)
    }

    /**
     * Ends the location lookup by refreshing the activity content, as both search callbacks also
     * do.
     */
    override fun onLocationSeekDone() {
        refreshActivityContent()
    }

    /**
     * Tints the filter icon to colorTertiary when any insurance or speciality filter is set and to
     * white otherwise, so the toolbar shows whether the search is filtered. Does nothing until the
     * options menu has been built.
     */
    private fun updateFilterIconTint() {
        if (filterMenuItem != null) {
            if (placesQuery.insurances.isNotEmpty() || placesQuery.specialities.isNotEmpty()) {
                val newColor: Int = ContextCompat.getColor(getmActivity(), R.color.colorTertiary)
                val drawable = filterMenuItem!!.icon
                if (drawable != null) {
                    // mutate gives this drawable its own state, so the colour filter does not
                    // reach other users of the same icon resource.
                    drawable.mutate()
                    // API 29 and above take a BlendModeColorFilter; older versions use the
                    // PorterDuff overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawable.colorFilter = android.graphics.BlendModeColorFilter(newColor, android.graphics.BlendMode.SRC_ATOP)
                    } else {
                        drawable.setColorFilter(newColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
                    }
                }
            } else {
                val newColor: Int = ContextCompat.getColor(getmActivity(), R.color.white)
                val drawable = filterMenuItem!!.icon
                if (drawable != null) {
                    drawable.mutate()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawable.colorFilter = android.graphics.BlendModeColorFilter(newColor, android.graphics.BlendMode.SRC_ATOP)
                    } else {
                        drawable.setColorFilter(newColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
    }

    /**
     * Runs one full search: it resets the map around the current location, calls the remote search
     * function and shows the returned places as clusters. The result arrives later through
     * placesCallback, so the code after the call only concerns the request itself.
     */
    fun searchPlaces(query: PlacesQuery) {

        // Collapses the search field on the UI thread before the results come back.
        if (searchMenuItem != null) {
            getmActivity().runOnUiThread(ActionViewToggle(this, false))
        }

        showMessage(getmActivity().getString(R.string.dialog_text_app_waiting_information_message))

        // Empty search text shows the default title; a search for "cardio" titles the screen
        // cardio.
        baseActivity?.setTitleText(if (query.search != "") query.search else getString(R.string.search_title))

        // Stored so that location or GPS callbacks and focus changes can repeat or restore this
        // text.
        lastQuery = query.search

        // Removes the previous search's markers and cluster items before new ones arrive.
        map?.clear()

        clusterManager?.clearItems()

        // Without a known location the camera falls back to a fixed position with a wider zoom
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(
            LatLng(
                latitude ?: -20.473397,
                longitude ?: -54.613819),
            if (latitude != null && longitude != null) 15f else 4f))

        // The location marker is rebuilt on each search: the old one is removed, and a new one is
        // added only when both coordinates are known.
        if (map != null) {

            if (currentLocationMarker != null) {
                currentLocationMarker!!.remove()
            }

            currentLocationMarker = null

            if (latitude != null && longitude != null) {
                val markerOptions : MarkerOptions = MarkerOptions()

                markerOptions.position(LatLng(
                    latitude ?: -20.473397,
                    longitude ?: -54.613819)
                )
                markerOptions.draggable(false)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location_arrow))

                currentLocationMarker = map!!.addMarker(markerOptions)
            }
        }

        // Both branches call refreshActivityContent first, then report either the error or the
        // places.
        val placesCallback : PlacesCallback = object : PlacesCallback {
            override fun onError(error : Exception) {

                refreshActivityContent()

                baseActivity?.showError(error)
            }

            override fun onSuccess(places : MutableList<Place>) {

                refreshActivityContent()

                // An empty list shows a not-found dialog instead of touching the map; a dialog is
                // created only while placesErrorDialog is null.
                if (places.isEmpty()) {
                    if (placesErrorDialog == null) {
                        val dlg : SimpleAlertDialog = SimpleAlertDialog()

                        dlg.create(
                            getmActivity(),
                            getmActivity().getString(R.string.dialog_error_title_default),
                            getmActivity().getString(R.string.search_not_found),
                            parentDialog = FragmentDetachListener(this@PlacesSearchFragment))

                        placesErrorDialog = dlg
                    }
                }
                else if (map != null) {
                    // Manager and renderer are built once, on the first non-empty result, and kept
                    // for later searches.
                    if (clusterManager == null) {
                        clusterManager = ClusterManager(getmActivity(), map)
                        // Marker taps go to the cluster manager, which hands them to the item listener.
                        map!!.setOnMarkerClickListener(clusterManager)
                    }

                    if (clusterRenderer == null) {
                        clusterRenderer = ClusterItemRenderer(getmActivity(), map!!, clusterManager!!)
                        clusterManager!!.setRenderer(clusterRenderer)
                    }

                    // Each place becomes one cluster item; cluster() then regroups all of them at
                    // once rather than after each add.
                    for (place in places) {
                        val clusterItem : ClusterPlaceItem = ClusterPlaceItem(place)
                        clusterManager!!.addItem(clusterItem)
                        clusterItems.add(clusterItem)
                    }

                    clusterManager!!.cluster()

                    // The listener is replaced on every result, so item taps are matched against
                    // this search's places list.
                    val listener = PlaceClusterClickListener<ClusterPlaceItem>(
                        this@PlacesSearchFragment,
                        places)

                    clusterManager!!.setOnClusterItemClickListener(listener)

                    // Collapses the search field again once the results are on the map.
                    if (searchMenuItem != null) {
                        getmActivity().runOnUiThread(ActionViewToggle(this@PlacesSearchFragment, false))
                    }
                }
            }
        }

        // The response is handled through a PlacesForwarder built around placesCallback.
        val search : FunctionCaller<SearchHits> = FunctionCaller(SearchHits::class.java)
        search.callFunction("search-listPlacesCall", query, PlacesForwarder(placesCallback))

        // Runs on every search, so the icon matches the filters currently in placesQuery.
        updateFilterIconTint()
    }

    /**
     * Writes the text and current coordinates into placesQuery itself, not a copy, so filters set
     * earlier travel with every text search. Null coordinates are passed on as null.
     */
    fun searchByText(text : String) {
        val query : PlacesQuery = placesQuery

        query.search = text
        query.lat = latitude
        query.lng = longitude

        searchPlaces(query)
    }

    /**
     * Opens at most one GPS error dialog at a time; the reference is cleared on dismissal so a
     * later GPS failure can show it again.
     */
    private fun showGpsErrorDialog() {
        if (gpsErrorDialog != null) {
            return
        }

        val dlg : SimpleAlertDialog = SimpleAlertDialog()

        dlg.create(
            getmActivity(),
            getmActivity().getString(R.string.dialog_error_title_default),
            getmActivity().getString(R.string.dialog_error_content_off_line_gps_problem),
            parentDialog = object : SimpleAlertDialog.SimpleAlertListener {
                override fun onDismissed(cancelled: Boolean) {
                    gpsErrorDialog = null
                }
            })

        gpsErrorDialog = dlg
    }

    /**
     * Requests through the fragment so the result reaches this fragment's
     * onRequestPermissionsResult, which passes it on to locationHelper; the activity argument is
     * not used.
     */
    override fun requestLocationPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    override fun onGpsEnabled() {
        searchByText(lastQuery)
    }

    /**
     * The search still runs with whatever coordinates are stored, possibly none, in which case the
     * map falls back to the default camera.
     */
    override fun onGpsDisabled() {
        showGpsErrorDialog()
        searchByText(lastQuery)
    }

    /**
     * Both items must exist before the search view and its listeners are wired; otherwise the menu
     * is shown without them.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search_doctor, menu)

        searchMenuItem = menu.findItem(R.id.menu_search_doctor_search)
        filterMenuItem = menu.findItem(R.id.menu_search_doctor_filter)

        if (searchMenuItem != null && filterMenuItem != null) {
            searchView = searchMenuItem!!.actionView as SearchView
            searchView.queryHint = getmActivity().getString(R.string.search_title)

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Marks the submit before searching so the focus loss that may follow does not
                // clear the results.
                override fun onQueryTextSubmit(query: String): Boolean {
                    querySubmitted = true
                    searchByText(query)
                    return true
                }

                // Returning false leaves typing to the default behaviour; searches run only on
                // submit.
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })

            searchView.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Gaining focus refills the field with the last search text, such as "cardio",
                    // instead of showing an empty box.
                    if (hasFocus) {
                        querySubmitted = false
                        searchView.setQuery(lastQuery, false)
                    }
                    else {
                        // Leaving the field without submitting, after a non-empty search, falls
                        // back to an empty-text search; after a submit, or when the last search
                        // was already empty, nothing runs.
                        if (!querySubmitted && lastQuery != "") {
                            searchByText("")
                        }
                    }
                }
            })

            updateFilterIconTint()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

        // Restores the query saved by onSaveInstanceState under PLACE_QUERY, including its text
        // and filter lists.
        if (savedInstanceState != null) {
            val json : String? = savedInstanceState.getString("PLACE_QUERY")

            if (json != null) {
                placesQuery = Gson().fromJson(json, PlacesQuery::class.java)
                lastQuery = placesQuery.search
            }
        }

        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * The map is stored before the location request starts, so searches started by its callbacks
     * can clear, move and mark it.
     */
    override fun onMapReady(map : GoogleMap) {
        // Marker taps come here until the first non-empty result installs the cluster manager as
        // the listener.
        map.setOnMarkerClickListener(this)

        this@PlacesSearchFragment.map = map

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getmActivity(), R.raw.style_json))
        map.uiSettings.isMyLocationButtonEnabled = false

        locationHelper.requestLocation(getmActivity(), this@PlacesSearchFragment)
    }

    /**
     * Returning true consumes the tap, so the map skips its default marker behaviour of centring
     * and opening an info window.
     */
    override fun onMarkerClick(marker : Marker?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.menu_search_doctor_filter -> {
                // The dialog receives the query's current insurance and speciality lists, and its
                // listener is given this fragment.
                val dlg : SearchFilterDialog = SearchFilterDialog()
                dlg.selectedInsurances = placesQuery.insurances
                dlg.selectedSpecialities = placesQuery.specialities
                dlg.listener = FilterChangeListener(this@PlacesSearchFragment)
                dlg.initDialog(
                    getmActivity(),
                    getmActivity().getString(R.string.dialog_search_filter_title),
                    dlg)
            }
            // Starts a new location request; a fix then re-runs the last search around the new
            // position.
            R.id.menu_search_doctor_my_location -> locationHelper.requestLocation(getmActivity(), this@PlacesSearchFragment)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Forwarded so that locationHelper can continue after the permission prompt.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Saves the whole query, filters included, as JSON; onCreateView reads it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("PLACE_QUERY", Gson().toJson(placesQuery))
    }

    override fun showLocationSeeking() {
        showMessage(getmActivity().getString(R.string.dialog_location_seeking_location))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
