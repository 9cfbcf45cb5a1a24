/*
 * Finishes a profile save that had no photo upload. Success passes the user to
 * CompleteAccountActivity.handleUserSaved, failure shows the error, and progress is hidden either
 * way.
 */
package app.user.registration

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

/**
 * Handles success/error callbacks for final user profile update.
 */
class UserSaveListener(
    private val activity: CompleteAccountActivity,
    private val user: User
) : ItemCallback<User> {

    override fun onError(e: Exception) {
        activity.showError(e)
        activity.hideProgress()
    }

    override fun onSuccess(model: User?) {
        // Uses the user given at construction, not the returned model.
        CompleteAccountActivity.handleUserSaved(activity, user)
        activity.hideProgress()
    }
}
