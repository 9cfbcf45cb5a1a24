/*
 * Passes a finished Bolts task's outcome to a FinishCallback, choosing onError or onFinish.
 */
package app.tasks

import app.data.callbacks.FinishCallback
import bolts.Continuation
import bolts.Task

class ResultHandlerContinuation<TTaskResult, TContinuationResult>(
    private val listener: FinishCallback
) : Continuation<TTaskResult, Unit> {

    override fun then(task: Task<TTaskResult>) {
        val exception = task.error
        // A cancelled task has a null error, so it also ends in onFinish.
        if (exception != null) {
            listener.onError(exception)
        } else {
            listener.onFinish()
        }
    }
}
