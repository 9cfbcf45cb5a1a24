/*
 * Pairs a possibly null ChatTalk with an Int change kind taken from Type.
 */
package br.com.brirebex.sauver.model.firebase

import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk

data class ChatTalkTypeObserver(
    val chatTalk: ChatTalk?,
    val type: Int
) {
    object Type {
        const val ADDED = 1;
        const val MODIFIED = 2;
        const val REMOVED = 3;
    }
}
