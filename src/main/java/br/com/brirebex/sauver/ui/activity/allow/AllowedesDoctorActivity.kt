/*
 * Lists the places the user has already allowed, with pull to refresh, a search filter and an add
 * action. The add menu item opens ListAllowDoctorActivity with request code 1000, passing the ids
 * already listed, and onActivityResult merges the places it returns into the adapter while
 * respecting any active filter. The activity also registers itself as the view's CallListener and
 * maps those events to the waiting dialog and error display.
 */
package br.com.brirebex.sauver.ui.activity.allow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.allow.AllowedesDoctorsView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AllowedesDoctorActivity : BaseActivity<AllowedesDoctorActivity>(), CallListener {

    /**
     * Named TypeToken subclass that keeps the generic MutableList<Place> type at runtime, so Gson
     * can turn the PLACES extra into Place objects rather than untyped maps.
     */
    class PlaceListTypeToken : TypeToken<MutableList<Place>>()

    lateinit var srlRefresh: CustomSwipeRefreshLayout
    lateinit var advAllowedes: AllowedesDoctorsView

    override fun applyExitTransition() {
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allowedes_doctor)
        setToolbarTitle(getString(R.string.allowedes_doctor_tittle))
    }

    override fun initViews() {
        srlRefresh = findViewById(R.id.allowedes_doctor_refresh)
        advAllowedes = findViewById(R.id.allowedes_doctor)
    }

    override fun initListeners() {
        // A refresh reloads with the view's current allowedMap; the indicator is cleared as soon
        // as loadPlaces returns.
        srlRefresh.setOnRefreshListener {
            srlRefresh.setRefreshing(true)
            advAllowedes.loadPlaces(advAllowedes.allowedMap)
            srlRefresh.setRefreshing(false)
        }
        // The first load passes an empty map, and onAction is assigned only after it.
        advAllowedes.loadPlaces(emptyMap())
        advAllowedes.onAction = this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_allowed_doctor, menu)
        (menu?.findItem(R.id.menu_allowedes_doctor_search)?.actionView as SearchView).setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {

                // Submitting is consumed without further action, since filtering already happens
                // as the text changes.
                override fun onQueryTextSubmit(query: String?) = true

                // The filter text is stored on the view even while no adapter exists, and
                // onActivityResult later reads it; a null text changes nothing.
                override fun onQueryTextChange(newText: String?): Boolean {
                    newText?.let {
                        advAllowedes.filter = it
                        advAllowedes.adapter?.let { adapter ->
                            adapter.filter.filter(advAllowedes.filter)
                        }
                    }
                    return true
                }
            }
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_allowedes_doctor_add -> {
                // Ids of the places already allowed, so the list screen can skip them
                val map = advAllowedes.adapter?.full?.groupBy { it.id }?.mapValues { true } ?: emptyMap()
                val intent = Intent(this, ListAllowDoctorActivity::class.java)
                intent
                    .putExtra(
                        "ID_ALLOWEDES",
                        Gson().toJson(map)
                    )
                startActivityForResult(
                    intent,
                    1000
                )
                when (AnimationType.FROM_LEFT_TO_RIGHT.ordinal) {
                    1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                    3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
                }
            }
        }
        // Every item, the add action included, still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the add flow's request code with RESULT_OK and a PLACES extra is merged; anything
        // else is ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) data.getStringExtra(
            "PLACES"
        )?.let {
            val places: MutableList<Place> = Gson().fromJson(it, PlaceListTypeToken().type)
            val adapter = advAllowedes.adapter
            if (adapter != null) {
                // Equal sizes of the visible and full lists are taken to mean no filter is active.
                if (adapter.get().size == adapter.full.size) {
                    // No filter active: the visible list is the full list
                    adapter.get().addAll(places)
                    val current = adapter.get()
                    advAllowedes.sortPlaces(current)
                    adapter.update(current)
                } else {
                    // Filter active: only matching places join the visible list
                    adapter.get().addAll(places.filter { place -> adapter.matches(place, advAllowedes.filter) })
                    adapter.full.addAll(places)
                    // Visible and full lists are sorted as copies and written back: items is
                    // cleared or created and refilled, the full list is replaced through
                    // updateFull, and the adapter is notified.
                    val visible = adapter.get().toMutableList()
                    advAllowedes.sortPlaces(visible)
                    val items = adapter.items
                    if (items != null) items.clear() else adapter.items = ArrayList()
                    adapter.items.addAll(visible)
                    val full = adapter.full.toMutableList()
                    advAllowedes.sortPlaces(full)
                    adapter.updateFull(full)
                    adapter.notifyDataSetChanged()
                    adapter.onListChanged()
                }
            } else {
                // With no adapter yet, the returned places are bound as the initial list.
                advAllowedes.bindPlaces(places)
            }
        }
    }

    /**
     * CallListener callbacks: a registered offer hides the waiting dialog, a set local description
     * shows it, and errors go to showError.
     */
    override fun onOfferRegistered() {
        hideWaitingDialog()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    override fun onError(e: Exception) {
        showError(e)
    }

}
