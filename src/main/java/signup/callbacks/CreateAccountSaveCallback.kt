/*
 * Runs once the email account exists. It sets the user record's created type, environment and
 * canceled flag, copies the email from the current Firebase user, and saves the record.
 * CreateAccountAuthCallback then receives the save result.
 */
package signup.callbacks

import app.doctor.permission.PhoneAuthHelper
import app.doctor.permission.UserSaveResultCallback
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity

class CreateAccountSaveCallback(private val activity: CreateAccountActivity): PhoneAuthHelper.LoginCallback {

    override fun onSuccess(user: User) {
        val callback = CreateAccountAuthCallback(activity)
        user.createdType = "e"
        user.createdEnv = "android"
        user.isUserCanceled = false

        // If no Firebase user is present, the record's email is left as it was.
        Application.getInstance().firebaseUser?.let {
            user.email = it.email
        }

        user.save(onCompletion = UserSaveResultCallback(callback))
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }
}
