/*
 * Callable whose call always returns null. INSTANCE is a shared instance exposed to Java as a
 * static field.
 */
package app.doctor.permission

import java.util.concurrent.Callable

class EmptyCallable<V> : Callable<V> {

    companion object {
        @JvmField
        val INSTANCE = EmptyCallable<Any>()
    }

    override fun call(): V? = null
}
