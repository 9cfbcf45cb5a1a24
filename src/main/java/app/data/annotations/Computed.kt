package app.data.annotations

/**
 * Marker only: a value computed from other fields, never mapped to the document.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Computed
