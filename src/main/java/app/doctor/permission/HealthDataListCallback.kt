/*
 * Appends the loaded health data types to the loader's tasks list and resolves the completion
 * source. On error it faults the source instead and leaves the list untouched.
 */
package app.doctor.permission

import app.data.callbacks.ListCallback
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import bolts.TaskCompletionSource

internal class HealthDataListCallback(
    val loader: HealthDataLoader,
    val completion: TaskCompletionSource<Void?>
) : ListCallback<HealthDataTypes> {
    override fun onSuccess(types: MutableList<HealthDataTypes>) {
        // The list is filled before the result is set, so continuations on the task see the types.
        loader.tasks.addAll(types)
        completion.setResult(null)
    }

    override fun onError(e: Exception) {
        completion.setError(e)
    }
}
