/*
 * Lists the user's permission requests in a refreshable, searchable view and can jump straight to
 * one request named by a notification. The notification JSON is read from the intent extras under
 * CONTACT_REQUEST in onCreate and again in onNewIntent. setUpListeners loads the list and then, if
 * a notification was read, fetches that request and opens it. When a child screen answers a
 * request under code 1001, onActivityResult drops it from the adapter. As the view's CallListener,
 * the activity also shows and hides the waiting dialog and reports errors.
 */
package br.com.brirebex.sauver.ui.activity.allow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.SearchView
import app.data.callbacks.ItemCallback
import app.preference.manager.ListAdapter
import app.telemedicine.callback.CallListener
import app.text.helpers.TextHelper
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.notification.RequestPermissionNotification
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.allow.RequestPermissionsUserView
import com.google.gson.Gson

class RequestPermissionsUserActivity : BaseActivity<RequestPermissionsUserActivity>(), CallListener {

    lateinit var srlRefresh: CustomSwipeRefreshLayout
    lateinit var rpuRequests: RequestPermissionsUserView
    /**
     * The notification stays set after use, because readNotificationFromBundle only assigns it
     * when the extra is present, so a later intent without CONTACT_REQUEST reuses the previous
     * one.
     */
    var notification: RequestPermissionNotification? = null

    override fun setUpListeners() {
        srlRefresh.setOnRefreshListener {
            // The refresh indicator is switched off right after loadRequests returns, within the
            // same listener call.
            srlRefresh.isRefreshing = true
            rpuRequests.loadRequests()
            srlRefresh.isRefreshing = false
        }

        // The list is loaded first, and then the notification's request is looked up if one was
        // read from the intent.
        rpuRequests.loadRequests()
        notification?.let { loadRequestFromNotification(it) }
    }

    override fun bindViews() {
        srlRefresh = findViewById(R.id.request_permissions_user_refresh)
        rpuRequests = findViewById(R.id.request_permissions_users)
    }

    override fun applyTransition() {
        // Because the subject is a constant, only the FROM_RIGHT_TO_LEFT transition is ever
        // applied.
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
        hideWaitingDialog()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    fun loadRequestFromNotification(requestPermissionNotification: RequestPermissionNotification) {
        // Both callback paths close the dialog, so every lookup ends with it hidden.
        showWaitingDialog()
        val requestPermissionUser = RequestPermissionUser().apply {
            // A null requestId falls back to a fixed literal id, so the fetch still runs and
            // wasFound decides whether anything opens.
            id = requestPermissionNotification.requestId ?: "what"
        }
        requestPermissionUser.get(onCompletion = object : ItemCallback<RequestPermissionUser> {
            override fun onSuccess(model: RequestPermissionUser) {
                val requestPermissionUser = model as RequestPermissionUser
                hideWaitingDialog()
                // A lookup that finds no stored request hides the dialog and opens nothing.
                if (requestPermissionUser.wasFound) {
                    rpuRequests.openRequest(requestPermissionUser)
                }
            }

            override fun onError(e: Exception?) {
                hideWaitingDialog()
                showError(e)
            }
        })
    }

    fun readNotificationFromBundle(bundle: Bundle) {
        // Only a present CONTACT_REQUEST extra assigns notification, and a value that parses to
        // null clears it, while an absent key keeps the earlier value.
        bundle.getString("CONTACT_REQUEST")?.let {
            notification = TextHelper.parseJson(it, RequestPermissionNotification::class.java)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This guards the lateinit view, so a result that arrives before bindViews is ignored
        // instead of throwing.
        if (!::rpuRequests.isInitialized) {
            return
        }
        rpuRequests.apply {
            // A request answered under code 1001 leaves the list without reloading it.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                val request = data?.getStringExtra("REQUEST_PERMISSION_USER")
                // The JSON in REQUEST_PERMISSION_USER is turned back into a RequestPermissionUser
                // and handed to removeItem to match against the adapter's items.
                adapter?.removeItem(Gson().fromJson(request, RequestPermissionUser::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read before the layout is set, so notification is already in place before any
        // view is bound.
        intent.extras?.let { readNotificationFromBundle(it) }
        setContentView(R.layout.activity_request_permissions_user)
        setToolbarTitle(getString(R.string.request_permissions_user_tittle))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_search, menu)
        // The cast requires menu_search_search to exist with a SearchView action view, otherwise
        // it throws.
        val searchView = menu?.findItem(R.id.menu_search_search)?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every text change saves the query on the view and refilters the adapter, while
                // null text is skipped and true is returned either way.
                newText?.let {
                    rpuRequests.filter = it
                    rpuRequests.adapter?.let { adapter ->
                        ListAdapter.ListAdapterFilter(adapter).filter(rpuRequests.filter)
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

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { intentThat ->
            intentThat.extras?.let { readNotificationFromBundle(it) }
        }
        // This runs even when the new intent had no CONTACT_REQUEST, so the previously read
        // notification is fetched and opened again.
        notification?.let { loadRequestFromNotification(it) }
    }
}
