/*
 * Contract for recording and checking which showcase keys were already shown.
 */
package showcase.config

interface FlagStore {
    fun markShown(key: String)
    fun isShown(key: String?): Boolean
}
