/*
 * Class-level marker with no arguments, kept and visible at runtime.
 */
package app.data.annotations

@Target(AnnotationTarget.CLASS)
@Retention(value=AnnotationRetention.RUNTIME)
annotation class Persistable
