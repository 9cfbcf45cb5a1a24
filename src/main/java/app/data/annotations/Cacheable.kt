/*
 * Runtime-visible class annotation holding one flag, true when no argument is given.
 */
package app.data.annotations

@Target(AnnotationTarget.CLASS)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Cacheable(val value: Boolean = true)
