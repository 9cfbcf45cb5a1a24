/*
 * Finds participants of a ChatTalk by comparing each non-null entry's key with the id of the user
 * stored in preferences. Each search keeps the last match in the values' iteration order, and
 * returns a new ChatUser when nothing matches.
 */
package app.doctor.permission

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.ChatUser
import br.com.brirebex.sauver.model.firebase.firestore.User

object ChatUserLookup {

    fun findCurrentChatUser(talk: ChatTalk): ChatUser {

        // With no stored user, a default User() is compared instead.
        val user = getPreferenceManager(PreferenceManager.getInstance()).user ?: User()

        return talk.users.values.filterNotNull().findLast { it.key == user.id } ?: ChatUser()

    }

    // Last chat participant that is not the logged-in user
    fun findOtherChatUser(talk: ChatTalk): ChatUser {

        val user = getPreferenceManager(PreferenceManager.getInstance()).user ?: User()

        return talk.users.values.filterNotNull().findLast { it.key != user.id } ?: ChatUser()

    }


}
