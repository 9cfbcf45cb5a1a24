/*
 * Handles the result of a Firebase sign-in. On success it reads the current user from the
 * Application singleton and loads that user's User record through UserSaveCallback, which then
 * reports to the LoginCallback. A failed task, or no current user, goes straight to onFailure.
 */
package app.doctor.permission

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult

class AuthUserCompleteListener(val callback: PhoneAuthHelper.LoginCallback) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val firebaseUser = Application.getInstance().firebaseUser
            if (firebaseUser == null)
                // No exception exists for this case, so the callback receives null.
                callback.onFailure(null)
            else {
                val uid = firebaseUser.uid
                val user = User(uid)
                user.get(UserSaveCallback(callback, user))
            }
        } else callback.onFailure(task.exception)
    }
}
