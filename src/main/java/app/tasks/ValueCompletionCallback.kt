package app.tasks

import app.data.callbacks.FinishCallback
import app.data.callbacks.ItemCallback

/**
 * Turns a finished signal into onSuccess carrying the value fixed at construction.
 */
class ValueCompletionCallback(
    private val callback: ItemCallback,
    private val value: FirestoreModel
) : FinishCallback {

    override fun onFinish() {
        callback.onSuccess(value)
    }

    override fun onError(exception: Exception) {
        callback.onError(exception)
    }
}
