/*
 * Handles a Google sign-in result, taking the user from the task itself. With a user and an
 * e-mail, it loads that user's User record through UserSaveCallback. A failed task or a missing
 * user goes to onFailure. An account without an e-mail is deleted from Firebase Auth and reported
 * as a UIErrorException with localized text.
 */
package app.doctor.permission

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult

class GoogleAuthCompleteListener(val callback: PhoneAuthHelper.LoginCallback) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val authResult = task.result
            val firebaseUser = authResult?.user
            if (firebaseUser == null)
                callback.onFailure(null)
            else {
                val email = firebaseUser.email
                // Google account has no e-mail: report an error to the caller
                if (email.isNullOrEmpty()) {
                    // The deletion is started but not awaited, and the failure is reported at
                    // once.
                    firebaseUser.delete()

                    val context = Application.getInstance().appContext
                    val title = context.getString(R.string.dialog_error_title_default)
                    val message =
                        context.getString(R.string.dialog_content_error_google_content_email_not_found)
                    val exception = UIErrorException(0, title, message, null)
                    callback.onFailure(exception)

                } else {
                    val uid = firebaseUser.uid
                    val user = User(uid)
                    user.get(UserSaveCallback(callback, user))
                }
            }
        } else callback.onFailure(task.exception)
    }
}
