package app.tasks

import app.data.callbacks.FinishCallback
import concurrent.Task
import concurrent.TaskContinuation

class ResultHandlerContinuation<TTaskResult, TContinuationResult>(
    private val listener: FinishCallback
) : TaskContinuation {

    /**
     * Any error on the antecedent task goes to onError; otherwise onFinish runs.
     */
    override fun then(task: Task<*>) {
        val exception = task.error
        if (exception != null) {
            listener.onError(exception)
        } else {
            listener.onFinish()
        }
    }
}
