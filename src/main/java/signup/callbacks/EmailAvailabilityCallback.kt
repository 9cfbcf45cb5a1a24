/*
 * Receives the email availability check that comes before sign-up. An address already in use ends
 * the flow with an error. Otherwise a Firebase account is created from the email and password
 * fields. Its completion goes through CurrentUserListener to CreateAccountSaveCallback, which
 * saves the user record.
 */
package signup.callbacks

import app.auth.callback.AuthResultCallback
import app.doctor.permission.CurrentUserListener
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity

class EmailAvailabilityCallback(private val activity: CreateAccountActivity): AuthResultCallback {

    override fun onResult(emailInUse: Boolean, errorMessage: String?) {
        if (emailInUse) { // Is already in use, don't create the user
            activity.showError(Exception("The email address is already in use by another account."))
            activity.hideProgress()
        }
        else { // Create user account
            val createUserCallback = CreateAccountSaveCallback(activity)
            Application.getInstance().auth
                    .createUserWithEmailAndPassword(activity.emailField.getTextToString(), activity.passwordField.getTextToString())
                    .addOnCompleteListener(CurrentUserListener(createUserCallback))
        }
    }

    /**
     * A failed check ends the flow the same way as an address already in use: the error is shown
     * and progress is hidden.
     */
    override fun onFailure(exception: Exception?) {
        activity.showError(exception)
        activity.hideProgress()
    }
}
