/*
 * Resolves a Bolts completion source when a Config load succeeds and faults it with the error
 * otherwise, so the load can be awaited as a Task.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.Config
import bolts.TaskCompletionSource

class ConfigLoadCallback(val completion: TaskCompletionSource<Void?>) : ItemCallback<Config> {
    override fun onSuccess(model: Config?) {
        model as Config
        completion.setResult(null)
    }

    override fun onError(e: Exception) {
        completion.setError(e)
    }
}
