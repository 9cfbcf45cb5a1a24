/*
 * Adapts an optional ItemCallback to FinishCallback: finish delivers the stored value, error
 * delivers the exception, and a null callback ignores both.
 */
package app.tasks

import app.data.callbacks.FinishCallback
import app.data.callbacks.ItemCallback

class ValueCompletionCallback<T : FirestoreModel<*>>(
    private val callback: ItemCallback<in T>?,
    private val value: T
) : FinishCallback {

    override fun onFinish() {
        callback?.onSuccess(value)
    }

    override fun onError(exception: Exception) {
        callback?.onError(exception)
    }
}
