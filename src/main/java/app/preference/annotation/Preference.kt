/*
 * Marks a class with its storage key; initialize asks for a default instance.
 */
package app.preference.annotation

@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
annotation class Preference(val initialize: Boolean = false, val value: String)
