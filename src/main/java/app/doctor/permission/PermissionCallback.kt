/*
 * Reports the result of accepting a request back through the PermissionAcceptAction that started
 * it.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

class PermissionCallback(val parent: PermissionAcceptAction) : ItemCallback<RequestPermissionUser> {
    override fun onError(e: Exception?) {
        // Runs before the error is forwarded, so the callback sees the user with this place
        // already disallowed.
        parent.user.disallow(parent.place.id)
        parent.callback.onError(e)
    }

    override fun onSuccess(model: RequestPermissionUser?) {
        parent.callback.onSuccess(parent.user)
    }
}
