/*
 * Argument-free field marker retained at runtime so it can be read by reflection.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Unique
