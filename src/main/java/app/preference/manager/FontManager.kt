/*
 * Holds one process-wide font resource index, which stays -1 until Application sets it at startup.
 */
package app.preference.manager

class FontManager {

    @JvmField var index = -1

    companion object {
        private var instance: FontManager? = null
        /**
         * The synchronized double check makes concurrent first callers share one instance.
         */
        @JvmStatic fun getInstance(): FontManager {
            instance?:synchronized(this) {
                instance?: FontManager().also { instance = it }
            }
            return instance!!
        }
    }

}
