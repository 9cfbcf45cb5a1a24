/*
 * Resolves a Bolts completion source once a User load succeeds and faults it on error. The loaded
 * model itself is not passed on.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.User
import bolts.TaskCompletionSource

class UserLoadCallback(val completion: TaskCompletionSource<Void?>) : ItemCallback<User> {
    override fun onSuccess(model: User?) {
        model as User
        completion.setResult(null)
    }

    override fun onError(e: Exception) {
        completion.setError(e)
    }
}
