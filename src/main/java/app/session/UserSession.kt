/*
 * Holds the current user's locally stored record and its settings, and supplies a fixed key string
 * as a KeyProvider.
 */
package app.session

import app.preference.KeyProvider
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.local.Setting
import br.com.brirebex.sauver.model.local.UserLocal

class UserSession : KeyProvider<UserSession> {
    var userLocal: UserLocal? = null
    var setting: Setting = Setting()

    override fun key(): String {
        return "REPLACE_WITH_SECRET_KEY"
    }
    val user: User?
        get() = userLocal?.user

    /**
     * Saves a new UserLocal with saveLocal before assigning it, so user returns the new value only
     * after saving. A null user still creates a new record.
     */
    fun saveUser(user: User?) {
        val userLocal = UserLocal()
        userLocal.user = user
        userLocal.saveLocal()
        this.userLocal = userLocal
    }

    init {
        setting = Setting()
    }
}
