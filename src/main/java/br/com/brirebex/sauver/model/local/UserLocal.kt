package br.com.brirebex.sauver.model.local

import app.preference.annotation.Preference
import app.prefs.PersistableModel
import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * The logged-in user, kept in the preferences as JSON; absent (null in UserSession) when signed out.
 */
@Preference(value = "my_user")
class UserLocal : PersistableModel() {

    var user: User? = null
}
