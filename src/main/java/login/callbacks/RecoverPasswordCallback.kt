/*
 * Reports the outcome of a password recovery request. On success it shows a dialog whose message
 * is formatted with the entered email, and RecoverPasswordDialogListener handles its dismissal. On
 * failure it shows the error, and progress is hidden in both cases.
 */
package login.callbacks

import app.doctor.permission.PhoneAuthHelper
import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.login.RecoverPasswordActivity

class RecoverPasswordCallback(private val activity: RecoverPasswordActivity): PhoneAuthHelper.LoginCallback {

    override fun onSuccess(user: User) {
        SimpleAlertDialog().create(activity,
                activity.getString(R.string.recover_password_dialog_success_title),
                String.format(activity.getString(R.string.recover_password_dialog_success_content), activity.emailEditText.getTextToString()),
                parentDialog = RecoverPasswordDialogListener(activity))

        activity.hideProgress()
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }

}
