/*
 * Stores shown flags as booleans in the private PrefShowCaseView preferences file, opened through
 * the application context.
 */
package showcase.config

import android.content.Context

class SharedPrefsFlagStore(context: Context) : FlagStore {

    val prefs = context.applicationContext
        .getSharedPreferences("PrefShowCaseView", Context.MODE_PRIVATE)

    override fun markShown(key: String) {
        prefs?.edit()?.let { editor ->
            editor.putBoolean(key, true)
            editor.apply()
        }
    }

    /**
     * A null key reads the empty-string key, and unknown keys return false.
     */
    override fun isShown(key: String?): Boolean =
        prefs.getBoolean(key ?: "", false)
}
