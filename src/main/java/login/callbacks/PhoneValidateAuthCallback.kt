/*
 * Handles a sign-in result on the code-validation screen: progress is hidden in both cases, then
 * the user goes to the screen's post-login navigation or the error is shown.
 */
package login.callbacks

import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity

class PhoneValidateAuthCallback(private val activity: LoginPhoneValidateActivity): PhoneAuthHelper.LoginCallback {

    override fun onSuccess(user: User) {
        activity.hideProgress()
        LoginPhoneValidateActivity.navigateAfterLogin(activity, user)
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }
}
