package app.user.registration

import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

/**
 * Handles the callback after the profile photo has been uploaded and the URL saved to the user model.
 */
class UserUploadListener(
    private val activity: CompleteAccountActivity
) : PhoneAuthHelper.LoginCallback {

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }

    /**
     * The photo path ends here and the direct save path ends in UserSaveListener. Both call
     * handleUserSaved and then hide loading.
     */
    override fun onSuccess(user: User) {
        CompleteAccountActivity.handleUserSaved(activity, user)
        activity.hideProgress()
    }
}
