/*
 * Final step after the loads: if the prior task has no error, it hands the user and config to
 * ConfigUserCallback; otherwise it passes on the error.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User
import bolts.Continuation
import bolts.Task

class ConfigUserTaskResult<TTaskResult>(
    val callback: ConfigUserCallback,
    val user: User?,
    val config: Config
) : Continuation<TTaskResult, Any?> {
    override fun then(task: Task<TTaskResult>): Any? {
        val exception = task.error
        if (exception == null)
            // A null user is replaced by a new User(), so onLoaded always receives one.
            callback.onLoaded(user ?: User(), config)
        else
            callback.onError(exception)

        // The value carries nothing and only completes the continuation.
        return Unit
    }
}
