/*
 * Bolts continuation that ignores the prior task's result and starts a Config load and, when a
 * user is given, a User load, each tied to its own completion source. The returned whenAll task
 * finishes once every started load has finished, and it fails if any of them failed.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

class ConfigUserTask<TTaskResult>(
    val config: Config,
    val user: User?
) : Continuation<TTaskResult, Task<Void>> {
    override fun then(task: Task<TTaskResult>): Task<Void> {
        val tasks = ArrayList<Task<*>>()
        val tcsConfig = TaskCompletionSource<Void?>()
        val configTask = tcsConfig.task
        tasks.add(configTask)
        config.get(ConfigLoadCallback(tcsConfig))

        if (user != null) {
            val tcsUser = TaskCompletionSource<Void?>()
            val userTask = tcsUser.task
            tasks.add(userTask)
            user.get(UserLoadCallback(tcsUser))
        }

        return Task.whenAll(tasks)
    }

}
