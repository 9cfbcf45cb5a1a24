package app.photo

import java.util.concurrent.Callable

/**
 * Shared Callable whose call always returns null.
 */
object EmptyCallable : Callable<Any> {
    override fun call(): Any? {
        return null
    }

}
