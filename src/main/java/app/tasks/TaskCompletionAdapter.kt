package app.tasks

import app.data.callbacks.CompleteCallback
import g.j_2

/**
 * Relays outcomes to source: completion passes null to c, and errors go to b.
 */
class TaskCompletionAdapter(private val source: j_2) : CompleteCallback {
    override fun onComplete() {
        source.c(null)
    }

    override fun onError(e: Exception) {
        source.b(e)
    }
}
