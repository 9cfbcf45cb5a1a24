/*
 * Tells the profile view's action whether the loaded permission record allows this user's id as a
 * doctor. It answers false when no record was loaded.
 */
package app.ui.user.head.profile

import app.data.callbacks.SingleCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.user.card.UserHeadProfileView

class UserHeadProfileCallback(val view: UserHeadProfileView, val user: User) :
    SingleCallback<AllowedInteractionUser> {

    override fun onItemLoaded(model: AllowedInteractionUser?) {
        val permissionUser = model as AllowedInteractionUser?

        if (permissionUser == null) {
            // A missing record is treated the same as not allowed.
            view.onAction?.onActionResult(false, user.id)
            return
        }

        view.onAction?.onActionResult(permissionUser.isIdDoctorAllowed(user.id), user.id)
    }

    /**
     * Errors are ignored, so on failure onActionResult is never called and the view gets no
     * answer.
     */
    override fun onError(e: Exception?) {
    }
}
