/*
 * Runtime field annotation in which referenceName and attributeWithId must be given, while
 * collection, path and paramsAttributes default to empty.
 */
package app.data.annotations

@Target(AnnotationTarget.FIELD)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Relation(
        val referenceName: String,
        val collection: String = "",
        val attributeWithId: String,
        val path: String = "",
        val paramsAttributes: Array<String> = arrayOf())
