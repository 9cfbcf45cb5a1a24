/*
 * When invoked with a request, accepts it and passes this action to PermissionCallback, which
 * reports the outcome with the same user and place.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

class PermissionAcceptAction(
    val callback: ItemCallback<in AllowedInteractionUser>,
    val user: AllowedInteractionUser,
    val place: Place
) : (RequestPermissionUser) -> Unit {
    /**
     * This method does not use user and place itself; PermissionCallback reads them from this
     * instance afterwards.
     */
    override fun invoke(request: RequestPermissionUser) {
        request.requestAccepted(PermissionCallback(this))
    }
}
