/*
 * Field marker without arguments, kept at runtime so reflection can find it.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Key
