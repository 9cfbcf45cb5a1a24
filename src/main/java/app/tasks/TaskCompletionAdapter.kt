package app.tasks

import app.data.callbacks.CompleteCallback
import bolts.TaskCompletionSource

/**
 * Relays outcomes to source: completion sets a null result, and errors set the error.
 */
class TaskCompletionAdapter(private val source: TaskCompletionSource<Void>) : CompleteCallback {
    override fun onComplete() {
        source.setResult(null)
    }

    override fun onError(e: Exception) {
        source.setError(e)
    }
}
