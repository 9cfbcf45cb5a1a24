/*
 * Runtime class annotation with a required string; valueInObject defaults to true and params to
 * empty.
 */
package app.data.annotations

@Target(AnnotationTarget.CLASS)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Resource(val value: String,
                          val valueInObject: Boolean = true,
                          val params: String = "")
