/*
 * Turns a loaded permission record into the list of pending requests. Duplicate requests from one
 * sender are dropped, and senders the record already allows are removed. The rest is shown in a
 * recycler whose adapter is built on the first load and refreshed on later ones. Load errors
 * become a UI message.
 */
package app.presenter.allow

import androidx.recyclerview.widget.LinearLayoutManager
import app.data.callbacks.ItemCallback
import app.preference.manager.ListAdapter.ListAdapterFilter
import app.signature.place.RequestPermissionUserAdapter
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.view.allow.RequestPermissionsUserView
import androidx.recyclerview.widget.DividerItemDecoration

class PermissionsLoadCallback(private val view: RequestPermissionsUserView, private val items: MutableList<RequestPermissionUser>): ItemCallback<AllowedInteractionUser> {

    override fun onSuccess(item: AllowedInteractionUser?) {
        item as AllowedInteractionUser
        // Keeps the first request per senderId, and all null senderIds count as one. With senders
        // [a, a, b] and b allowed, this gives [a, b], and the filter below leaves [a].
        val distinctItems = items.distinctBy { it.senderId }
        val filteredItems = distinctItems.filter { user -> !item.isIdDoctorAllowed(user.senderId ?: "") }.toMutableList()
        if (filteredItems.isEmpty()) {
            view.onEmptyChanged(true)
        } else {
            view.showContent()
            if (view.adapter == null) {
                view.adapter = RequestPermissionUserAdapter(filteredItems, view)
                val layoutManager = LinearLayoutManager(view.context)
                view.recycler.layoutManager = layoutManager
                view.recycler.isFocusable = false
                view.recycler.isFocusableInTouchMode = false
                view.recycler.adapter = view.adapter
                view.recycler.addItemDecoration(DividerItemDecoration(view.recycler.context, LinearLayoutManager.VERTICAL))
                view.recycler.adapter = view.adapter
            } else {
                view.adapter!!.updateItems(filteredItems)
            }
            // Reapplies view.filter after every non-empty load, whether the adapter was just built
            // or updated.
            view.adapter?.let { ListAdapterFilter(it).filter(view.filter) }
        }
    }

    override fun onError(e: Exception) {
        val uiErrorException = ErrorMapper.toUIErrorException(e)
        view.showInformation(uiErrorException.content, null)
    }

}
