/*
 * Lazily created singleton exposing a shared Gson, plus static Context, SharedPreferences and
 * KeyProvider slots that callers must fill before use. updatePreferences reflects over the
 * KeyProvider to set or null its fields.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.preference.annotation.Preference
import app.preference.KeyProvider
import com.google.gson.Gson

class PreferenceManager private constructor() {

	val gson: Gson = Gson()

	// Assigns obj (or null when clearing) to every matching field of the preference
	// manager whose type carries the Preference annotation.
	fun <T : PersistableModel> updatePreferences(obj: T, clear: Boolean) {
		// declaredFields skips inherited fields; every matching field whose type obj fits is
		// assigned, not only the first.
		for (field in iPreferenceManager.javaClass.declaredFields) {
			if (field.type.getAnnotation(Preference::class.java) != null) {
				field.isAccessible = true
				if (field.type.isInstance(obj)) {
					field[iPreferenceManager] = if (clear) null else obj
				}
			}
		}
	}

	companion object {
		private var instance: PreferenceManager? = null
		/**
		 * Reading any of these lateinit properties before assignment throws
		 * UninitializedPropertyAccessException.
		 */
		lateinit var iPreferenceManager: KeyProvider<*>
		lateinit var context: Context
		lateinit var preference: SharedPreferences

		fun getInstance(): PreferenceManager {
			if (instance == null) {
				synchronized(this) {
					if (instance == null) {
						instance = PreferenceManager()
					}
				}
			}
			return instance!!
		}
	}

}
