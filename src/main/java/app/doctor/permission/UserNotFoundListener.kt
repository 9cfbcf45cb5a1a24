package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Reports an empty, not-found [User] once the task succeeds, or the task's exception. */
internal class UserNotFoundListener(
    private val callback: LoginCallback
) : OnCompleteListener<Void> {
    /**
     * The task carries no value. Success reports a new User with wasFound set to false instead of
     * a loaded one.
     */
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            val user = User()
            user.wasFound = false
            callback.onSuccess(user)
        } else {
            callback.onFailure(task.exception)
        }
    }
}
