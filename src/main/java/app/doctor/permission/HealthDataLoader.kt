/*
 * Runs as a bolts continuation that starts two independent Firestore loads, each backed by its own
 * TaskCompletionSource, and joins them so the next step waits for both. The sources are finished
 * by HealthDataListCallback and UserHealthLoadCallback. Both receive this loader, whose tasks and
 * resultRef are public. The incoming task's result is not read.
 */
package app.doctor.permission

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import kotlin.jvm.internal.Ref

/**
 * Starts loading the bookmarkable health data types and the [user]'s health record,
 * and returns a task over both loads.
 */
internal class HealthDataLoader(
    val tasks: MutableList<HealthDataTypes>,
    val user: User,
    val resultRef: Ref.ObjectRef<UserHealth?>
) : Continuation<Any?, Task<Void>> {
    @Throws(Exception::class)
    override fun then(task: Task<Any?>?): Task<Void> {
        val innerTasks: MutableList<Task<*>?> =
            java.util.ArrayList()
        val healthTypesTaskSource =
            TaskCompletionSource<Void?>()
        innerTasks.add(healthTypesTaskSource.task)
        var healthType = HealthDataTypes()
        healthType.allIsBookmarkable(HealthDataListCallback(this, healthTypesTaskSource))
        val healthDataTaskSource = TaskCompletionSource<Void?>()
        innerTasks.add(healthDataTaskSource.task)
        UserHealth(user.id).get(
            UserHealthLoadCallback(this, healthDataTaskSource)
        )
        // The joined task completes only after both sources finish, and it faults if either of
        // them fails.
        return Task.whenAll(innerTasks)
    }
}
