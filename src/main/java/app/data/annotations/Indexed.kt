/*
 * Argument-free field marker, retained so reflection can detect it at runtime.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Indexed
