/*
 * Sends a ChatTalk, possibly null, to every registered observer through one process-wide instance.
 * getInstance builds it on first use under a lock, checking again inside so only one instance is
 * made.
 */
package app.observers

import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import java.util.Observable

class ChatTalkEvent private constructor() : Observable() {
    /**
     * Kotlin cannot smart-cast the mutable instance property to non-null, so the elvis throw turns
     * the checked value into a non-null return.
     */
    fun publish(talk: ChatTalk?) {
        setChanged()
        notifyObservers(talk)
    }

    companion object {
        private var instance: ChatTalkEvent? = null
        fun getInstance(): ChatTalkEvent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ChatTalkEvent()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
