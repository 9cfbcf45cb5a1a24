/*
 * Runtime field annotation whose defaults allow create but not update.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Writable(val create: Boolean = true, val update: Boolean = false)
