/*
 * Field marker with no arguments, retained at runtime for reflective lookup.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Required
