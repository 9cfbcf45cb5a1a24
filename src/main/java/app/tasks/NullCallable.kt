/*
 * A Callable that does no work and always returns null.
 */
package app.tasks

import java.util.concurrent.Callable

internal object NullCallable : Callable<Unit?> {
    override fun call(): Unit? = null
}
