package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User
import g.i_2

class ConfigUserTaskResult<TTaskResult, TContinuationResult>(
    val callback: ConfigUserCallback,
    val user: User?,
    val config: Config
) : g.c<TTaskResult, Any?> {
    override fun a(task: i_2<TTaskResult>): Any? {
        val exception = task.d()
        if (exception == null)
            // A null user is replaced by an empty User, so onLoaded never gets null.
            callback.onLoaded(user ?: User(), config)
        else
            callback.onError(exception)

        return Unit
    }
}
