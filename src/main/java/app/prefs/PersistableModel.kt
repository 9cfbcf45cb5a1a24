/*
 * Stores subclasses as Gson JSON in SharedPreferences under the key from their Preference
 * annotation, and mirrors them into PreferenceManager's matching field. Both methods need
 * PreferenceManager.preference and iPreferenceManager assigned first. Each locks on this instance
 * and returns false when the class lacks the annotation.
 */
package app.prefs

import app.preference.annotation.Preference
import java.util.Objects

abstract class PersistableModel {

	@Throws(IllegalAccessException::class, InstantiationException::class)
	fun removeLocal(): Boolean {
		var preferenceAnnotation: Preference? = null
		synchronized(this) {
			preferenceAnnotation =
					this@PersistableModel.javaClass.getAnnotation(Preference::class.java)
			if (preferenceAnnotation == null)
				return false
			val pManager = PreferenceManager.getInstance()
			val clazz = this@PersistableModel.javaClass
			val key = requireNotNull(preferenceAnnotation).value
			val clear = !requireNotNull(preferenceAnnotation).initialize
			// Needs a public no-arg constructor; when initialize is true the manager's field gets
			// this fresh default, otherwise null.
			val defaultObj = clazz.newInstance() as PersistableModel
			val pref = Objects.requireNonNull(PreferenceManager.preference)
			val edit = pref.edit()
			edit.remove(key)
			pManager.updatePreferences(defaultObj, clear)
			edit.commit()

		}
		return true
	}

	fun saveLocal(): Boolean {
		var preferenceAnnotation: Preference? = null
		synchronized(this) {
			preferenceAnnotation =
					this@PersistableModel.javaClass.getAnnotation(Preference::class.java)
			if (preferenceAnnotation == null)
				return false
			val pManager = Objects.requireNonNull<PreferenceManager>(PreferenceManager.getInstance())
			val key = requireNotNull(preferenceAnnotation).value
			val pref = Objects.requireNonNull(PreferenceManager.preference)
			val edit = pref.edit()
			val json = pManager.gson.toJson(this@PersistableModel)
			edit.putString(key, json)
			// The manager's field is updated before commit, which writes to disk synchronously.
			pManager.updatePreferences(this@PersistableModel, false)
			edit.commit()

		}
		return true
	}
}
