/*
 * Handles a permission request lookup. A found request goes to the listener; otherwise the
 * CreatePermissionAction saves a new one, so a request is created only when none was found.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

class PermissionQueryCallback (
    val listener: PermissionListener,
    val createAction: CreatePermissionAction
) : ItemCallback<RequestPermissionUser> {

    override fun onError(e: Exception?) {
        listener.onError(e)
    }

    override fun onSuccess(model: RequestPermissionUser?) {
        // The lookup must deliver a non-null model, or this cast throws.
        val permission = model as RequestPermissionUser
        if (permission.wasFound) {
            listener.onPermissionFound(permission)
        } else {
            createAction.createPermission()
        }
    }
}
