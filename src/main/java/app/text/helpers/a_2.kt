package app.text.helpers

/** TextHelper's JSON parse under the name the call screen calls it by (a_2.J). */
object a_2 {
    @JvmStatic
    fun <T> J(value: String?, type: Class<T>): T? = TextHelper.parseJson(value, type)
}
