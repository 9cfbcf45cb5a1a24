package app.observers

import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import java.util.Observable

class ChatTalkTypeEvent private constructor() : Observable() {
    fun publish(observer: ChatTalkTypeObserver?) {
        setChanged()
        notifyObservers(observer)
    }

    companion object {
        private var instance: ChatTalkTypeEvent? = null
        fun getInstance(): ChatTalkTypeEvent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ChatTalkTypeEvent()
                    }
                }
            }
            // Kotlin cannot smart-cast the mutable instance property to non-null, so the elvis
            // throw turns the checked value into a non-null return.
            return instance ?: throw NullPointerException()
        }
    }
}
