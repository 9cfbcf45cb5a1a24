/*
 * Picks a localized string out of a map keyed by locale codes, using the device locale captured
 * when the object is built. value tries the combined language-and-country key first, then the bare
 * language key, then the fixed default key, and ends with an empty string when none of them is
 * present.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.Resource
import app.data.annotations.Unique
import java.util.Locale

@Resource(value = "", valueInObject = false)
class ObjectLanguage : FirestoreModel<ObjectLanguage>() {

    @Unique
    var hashLanguage: HashMap<String, String> = HashMap()

    private val locale: Locale = Locale.getDefault()

    /**
     * A matching locale entry that holds an empty string counts as missing, so value falls through
     * to the default entry.
     */
    var value: String = ""
        get() = if (getLanguageName() != null && getLanguageName() != "") {
            getLanguageName() ?: ""
        } else {
            defaultLanguage() ?: ""
        }
        private set

    private val country: String
        get() = locale.country.toLowerCase(locale)

    private val language: String
        get() = locale.language.toLowerCase(locale)

    // Key made of the language code followed by the country code, e.g. "ptbr"
    private val countryLanguage: String
        get() = String.format("%s%s", language, country)

    /**
     * Returns an empty string instead of null when the default key is absent, which keeps value
     * non-null.
     */
    private fun defaultLanguage(): String? {
        return if (hashLanguage.containsKey(LANGUAGE_DEFAULT))
            hashLanguage[LANGUAGE_DEFAULT]
        else
            ""
    }

    private fun getLanguageName(): String? =
        if (hashLanguage.containsKey(countryLanguage))
            hashLanguage[countryLanguage]
        else if (hashLanguage.containsKey(language))
            hashLanguage[language]
        else
            null

    companion object {
        private const val LANGUAGE_DEFAULT = "ptbr"
    }
}
