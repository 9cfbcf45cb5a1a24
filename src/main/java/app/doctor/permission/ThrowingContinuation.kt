package app.doctor.permission

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import h.i.c.c0.b0
import h.i.c.c0.d
import h.i.c.c0.h_2

/**
 * If the task succeeded, starts a new task for [source] on the library's executor and
 * returns it; otherwise rethrows the task's exception, or a plain `Exception` if it has none.
 */
internal class ThrowingContinuation(
    private val source: h_2
) : Continuation<Any?, Task<String>> {

    /**
     * If the task failed without an exception, the chain still fails, with a plain Exception.
     */
    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Task<String> {
        if (task.isSuccessful) {
            val bridge = TaskCompletionSource<String>()
            b0.c.execute(d(source, bridge))
            // The returned task completes through bridge, not through the incoming task.
            return bridge.task
        }
        if (task.exception == null) {
            throw Exception()
        }
        throw task.exception!!
    }
}
