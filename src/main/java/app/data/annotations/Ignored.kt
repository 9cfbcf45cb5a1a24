/*
 * Marker annotation without arguments, allowed only on fields and readable at runtime.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value=AnnotationRetention.RUNTIME)
annotation class Ignored
