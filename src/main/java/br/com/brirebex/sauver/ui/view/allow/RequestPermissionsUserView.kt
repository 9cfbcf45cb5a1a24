/*
 * Shows the current user's permission requests in a RecyclerView, switching between a shimmer
 * placeholder, an information panel and the list. Loading starts as soon as the view is
 * constructed. Requests are fetched first, then the user's allowed interactions, and
 * PermissionsLoadCallback receives this view together with the fetched requests. Item clicks open
 * AllowDoctorActivity for the request's sender. Deletes ask for confirmation before
 * RemovePermissionAction runs.
 */
package br.com.brirebex.sauver.ui.view.allow

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.data.callbacks.ListCallback
import app.util.ErrorMapper
import app.signature.place.RequestPermissionUserAdapter
import app.dialog.alert.AlertDialog
import app.presenter.allow.PermissionsLoadCallback
import app.presenter.allow.RemovePermissionAction
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.activity.allow.AllowDoctorActivity
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class RequestPermissionsUserView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), RequestPermissionUserAdapter.RequestListener<RequestPermissionUser> {

    var filter = ""

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView

    var adapter: RequestPermissionUserAdapter? = null

    private companion object {
        const val emptyCode = 0
    }

    init {
        inflate(context, R.layout.custom_request_permissions_user, this)
        recycler = findViewById(R.id.custom_request_permissions_users)
        sflPlaceholder = findViewById(R.id.custom_request_permissions_user_placeholder)
        itvInformation = findViewById(R.id.custom_request_permissions_user_information)
        // The fetch starts during construction, so the child views must be found first. Each
        // inflation of this view triggers a new load.
        loadRequests()
    }

    override fun onItemClick(request: RequestPermissionUser, index: Int?) {
        openRequest(request)
    }

    override fun onItemLongClick(requests: RequestPermissionUser, index: Int?) {}

    override fun onDelete(request: RequestPermissionUser, index: Int) {
        val alertDialog = AlertDialog()
        alertDialog.create(
            context as Activity,
            context.getString(R.string.request_permissions_user_alert_delete_title),
            context.getString(R.string.request_permissions_user_alert_delete_content),
            callback = RemovePermissionAction(this, request, index)
        )
        alertDialog.applyWindowPosition()
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) showInformation(
            context.getString(R.string.request_permissions_user_not_title),
            context.getString(R.string.request_permissions_user_not_found)
        )
        else showContent()
    }

    fun showInformation(title: String, content: String?) {
        // Hides the placeholder, then shows the information panel in place of the list.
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

    /**
     * Two chained calls. An error in the first is shown here, while the result of the second is
     * handled by PermissionsLoadCallback.
     */
    fun loadRequests() {
        itvInformation.visibility = View.GONE
        sflPlaceholder.visibility = View.VISIBLE
        recycler.visibility = View.GONE

        sflPlaceholder.startShimmer()
        RequestPermissionUser().allByUserCurrent(object : ListCallback<RequestPermissionUser> {
            override fun onSuccess(objects: MutableList<RequestPermissionUser>) {
                // The already fetched requests are handed to the second callback, so it holds both
                // results at once.
                AllowedInteractionUser().myAllowedes(PermissionsLoadCallback(this@RequestPermissionsUserView, objects))
            }

            override fun onError(exception: Exception) {
                showInformation(
                    ErrorMapper.toUIErrorException(exception).content,
                    null
                )
            }
        })
    }

    fun openRequest(request: RequestPermissionUser) {
        // Requests without a receiverId are ignored. The sender is wrapped in a Place, and the
        // request itself is passed as the last argument.
        request.receiverId?.let {
            AllowDoctorActivity.start(
                context as Activity,
                Place(request.sender),
                AllowedInteractionUser(it),
                request
            )
        }
    }


}
