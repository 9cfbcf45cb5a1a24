/*
 * Handles the result of a login attempt on the login screen. Progress is hidden in both cases. On
 * success the loaded user goes to the screen's static handler; on failure the exception is mapped
 * to a UI error code.
 */
package login.callbacks

import app.util.ErrorMapper
import app.doctor.permission.PhoneAuthHelper
import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity

class LoginAuthCallback(private val activity: LoginActivity): PhoneAuthHelper.LoginCallback {

    override fun onSuccess(user: User) {
        activity.hideProgress()
        LoginActivity.handleUserLoaded(activity, user)
    }

    override fun onFailure(e: Exception?) {
        activity.hideProgress()

        val uiError = ErrorMapper.toUIErrorException(e)
        // Code 301 gets its own dialog with fixed title and text, and every other code falls back
        // to the generic error display with the original exception.
        when(uiError.code) {
            // User not found
            301 -> {
                SimpleAlertDialog().create(activity,
                        activity.getString(R.string.login_email_dialog_title_user_not_found),
                        activity.getString(R.string.login_email_dialog_content_user_not_found))
            }
            else -> {
                activity.showError(e)
            }
        }
    }
}
