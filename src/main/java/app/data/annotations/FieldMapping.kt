/*
 * Runtime field annotation with a required name string; it is nullable by default, with
 * delete-on-null and read-only off.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class FieldMapping(
        val value: String,
        val canBeNull: Boolean = true,
        val ifNullDelete: Boolean = false,
        val readOnly: Boolean = false)
