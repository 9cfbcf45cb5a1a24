/*
 * Continues after an AllowedInteractionUser step. With a pending request it accepts that request
 * through the accept action; otherwise it runs RequestActiveCheck. Errors go straight to the
 * callback.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

class PermissionResponseCallback(
        val request: RequestPermissionUser?,
        val permissionAction: PermissionAcceptAction,
        val fallback: RequestActiveCheck,
        val callback: ItemCallback<in AllowedInteractionUser>
) : ItemCallback<AllowedInteractionUser> {
    override fun onError(e: Exception?) {
        callback.onError(e)
    }

    /**
     * The model is ignored. Each branch reports on its own, PermissionCallback through the
     * action's callback and RequestActiveCheck through its own callback.
     */
    override fun onSuccess(model: AllowedInteractionUser?) {
        if (request != null) {
            request.requestAccepted(PermissionCallback(permissionAction))
        } else {
            fallback.checkActive()
        }
    }
}
