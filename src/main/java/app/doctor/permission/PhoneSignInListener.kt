/*
 * Completes a phone sign-in by resolving the app's User record for the Firebase account. It takes
 * the current user from Application and loads the matching User. It then either returns that
 * record or fills in email and phone and saves a new one. Saving goes through
 * UserSaveResultCallback into a ForwardingLoginCallback, so both paths end at this listener's
 * callback.
 */
package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException

/**
 * Firebase Auth `signInWithCredential` completion.
 *
 * If Firebase accepts the credential, look up the matching `User` doc:
 *   - Found → forward to the caller's callback.
 *   - Not found → create a new `User` from the Firebase account info, stamp
 *     `createdType = p` + `createdEnv = android` + `userCanceled
 *     = false`, save, then forward.
 */
internal class PhoneSignInListener(
    val callback: LoginCallback,
    private val phone: String
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val firebaseUser = Application.instance.firebaseUser
            // A successful task without a current user is treated as a failure with a null
            // exception.
            if (firebaseUser == null) {
                callback.onFailure(null)
                return
            }
            val user = User(firebaseUser.uid)
            user.get(object : ItemCallback<User> {
                override fun onSuccess(model: User?) {
                    // Requires a non-null model on success. wasFound tells an existing record
                    // apart from a new one.
                    val userModel = model as User
                    if (userModel.wasFound) {
                        callback.onSuccess(userModel)
                        return
                    }
                    // Email comes from the Firebase account, and phone from the number verified
                    // for this request.
                    user.email = firebaseUser.email
                    user.phone = phone
                    saveUser(
                        user,
                        ForwardingLoginCallback(this@PhoneSignInListener)
                    )
                }

                override fun onError(exception: Exception?) {
                    callback.onFailure(exception)
                }
            })
        } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
            // A wrong code is reported with a fixed message instead of Firebase's exception.
            callback.onFailure(Exception("Phone code is invalid."))
        } else {
            callback.onFailure(task.exception)
        }
    }

    private fun saveUser(user: User, callback: LoginCallback) {
        user.createdType = "p"
        user.createdEnv = "android"
        user.isUserCanceled = false
        val firebaseUser = Application.instance.firebaseUser
        if (firebaseUser != null) {
            user.email = firebaseUser.email
        }
        // UserSaveResultCallback stores the saved user in preferences before forwarding it. The
        // stored session holds that user by the time callback.onSuccess runs.
        user.save(onCompletion = UserSaveResultCallback(callback))
    }
}
