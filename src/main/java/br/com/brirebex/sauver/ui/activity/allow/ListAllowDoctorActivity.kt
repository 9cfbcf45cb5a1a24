/*
 * Shows the doctors allowed for the user in a refreshable, searchable list view and returns places
 * picked on a child screen to its caller. onCreate reads the starting id-to-flag map from the
 * launching intent. setUpListeners hands that map to the view's loadPlaces at start and on every
 * pull-to-refresh. onActivityResult folds each returned place into the places list and the map,
 * and finishWithAnimation sends places back as JSON. The class also serves as the view's
 * CallListener, showing and hiding the waiting dialog and reporting errors.
 */
package br.com.brirebex.sauver.ui.activity.allow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.SearchView
import app.preference.manager.ListAdapter
import app.telemedicine.callback.CallListener
import app.text.helpers.TextHelper
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.allow.AllowedesDoctorsView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListAllowDoctorActivity : BaseActivity<ListAllowDoctorActivity>(), CallListener {

    /**
     * Both lateinit views are set in bindViews, and setUpListeners, onActivityResult and the
     * search listener read them, so touching them before bindViews runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var srlRefresh: CustomSwipeRefreshLayout
    lateinit var advAllowedes: AllowedesDoctorsView
    /**
     * Keyed by place id, this map starts empty and is replaced whole if the launching intent
     * carries ID_ALLOWEDES.
     */
    var allowedDoctorsById: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Only places returned through onActivityResult are added, so the result sent back holds just
     * the places picked during this visit.
     */
    var places: MutableList<Place> = mutableListOf()

    override fun setUpListeners() {
        srlRefresh.setOnRefreshListener {
            // The spinner is cleared as soon as loadPlaces returns, inside the same callback.
            srlRefresh.isRefreshing = true
            advAllowedes.loadPlaces(allowedDoctorsById ?: advAllowedes.allowedMap)
            srlRefresh.isRefreshing = false
        }

        advAllowedes.loadPlaces(allowedDoctorsById)
        advAllowedes.onAction = this
    }

    override fun bindViews() {
        srlRefresh = findViewById(R.id.allow_list_doctor_refresh)
        advAllowedes = findViewById(R.id.allow_list_doctor)
    }

    override fun applyTransition() {
        // The subject is a constant, so only the FROM_RIGHT_TO_LEFT branch ever runs and the
        // screen slides in from the right.
        when (AnimationType.FROM_RIGHT_TO_LEFT) {
            AnimationType.NONE -> {
            }
            AnimationType.FADE_IN_FADE_OUT -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            AnimationType.FROM_RIGHT_TO_LEFT -> overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )

            AnimationType.FROM_LEFT_TO_RIGHT -> overridePendingTransition(
                R.anim.slide_from_left,
                R.anim.slide_to_right
            )

            AnimationType.FADE_TOP_TO_BOTTOM -> overridePendingTransition(
                R.anim.fade_in,
                R.anim.slide_top_to_bottom
            )
        }
    }

    override fun onOfferRegistered() {
        // This closes the waiting dialog opened in onLocalDescriptionSet, so the two callbacks
        // bracket one wait.
        hideWaitingDialog()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    override fun finishWithAnimation() {
        val intent = Intent()
        // The result is always RESULT_OK, carrying an empty JSON array when no place was added.
        intent.putExtra("PLACES", Gson().toJson(places))
        setResult(Activity.RESULT_OK, intent)
        super.finishWithAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001 with RESULT_OK is handled, and a PLACE extra that parses to null
        // leaves the list, the adapter and the map unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val place = TextHelper.parseJson(
                data?.getStringExtra("PLACE"),
                Place::class.java
            )
            if (place != null) {
                places.add(place)
                // getPosition returns a negative index when the place is not in the list, and a
                // missing adapter counts as -1. Either way, nothing is removed.
                val index = advAllowedes.adapter?.getPosition(place) ?: -1
                if (index >= 0) {
                    advAllowedes.adapter?.removeAt(index)
                }
                // Marking the id true means the next pull-to-refresh passes this place to
                // loadPlaces as allowed.
                allowedDoctorsById[place.id] = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("ID_ALLOWEDES")?.let {
            // The extra must be a JSON object of string keys to booleans, so {"a1":true} gives a
            // one-entry map, and it is read before the layout is set.
            allowedDoctorsById = Gson().fromJson(
                it,
                object : TypeToken<Map<String, Boolean>>() {}.type
            )
        }
        setContentView(R.layout.activity_allow_list_doctor)
        setToolbarTitle(getString(R.string.list_allow_doctor_tittle))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_search, menu)
        // The cast needs the inflated menu to hold menu_search_search with a SearchView action
        // view, otherwise it throws.
        val searchView = menu?.findItem(R.id.menu_search_search)?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each text change stores the text on the view and reruns the adapter filter, a
                // null text changes nothing, and returning true marks the event handled.
                newText?.let {
                    advAllowedes.filter = it
                    advAllowedes.adapter?.let { adapter ->
                        ListAdapter.ListAdapterFilter(adapter).filter(advAllowedes.filter)
                    }
                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onError(e: Exception) {
        showError(e)
    }

}
