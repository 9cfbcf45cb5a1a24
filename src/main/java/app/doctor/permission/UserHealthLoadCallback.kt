/*
 * Stores the loaded UserHealth in the loader's resultRef and resolves the completion source. On
 * error it faults the source instead.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import bolts.TaskCompletionSource

internal class UserHealthLoadCallback(
    val loader: HealthDataLoader,
    val completion: TaskCompletionSource<Void?>
) : ItemCallback<UserHealth> {

    override fun onSuccess(model: UserHealth?) {
        val userHealth = model as UserHealth
        // The value is stored before setResult, so continuations on the task find it.
        loader.resultRef.element = userHealth
        completion.setResult(null)
    }

    override fun onError(e: Exception) {
        completion.setError(e)
    }

}
