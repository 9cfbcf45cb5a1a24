/*
 * Supplies a string key, which Application uses to name its SharedPreferences file.
 */
package app.preference

interface KeyProvider<T> {

    fun key(): String

}
