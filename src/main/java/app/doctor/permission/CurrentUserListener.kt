/*
 * Turns a Firebase sign-in task into one LoginCallback result. On success it reads the current
 * user from the shared Application, not from the task's AuthResult. Otherwise it forwards the
 * task's exception.
 */
package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult

/**
 * Once the sign-in task succeeds, reports a `User` with the uid of the current
 * Firebase user.
 */
internal class CurrentUserListener(
    private val callback: LoginCallback
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val currentFirebaseUser = Application.instance.firebaseUser
            // A successful task with no current user is still reported as a failure, with a null
            // exception.
            if (currentFirebaseUser == null) {
                callback.onFailure(null)
                return
            }
            val user = User(currentFirebaseUser.uid)
            callback.onSuccess(user)
        } else {
            callback.onFailure(task.exception)
        }
    }
}
