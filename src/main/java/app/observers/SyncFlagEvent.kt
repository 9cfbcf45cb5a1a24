/*
 * Publishes a Boolean sync flag to observers of one shared instance, but first calls signOut on
 * the Application instance on every publish.
 */
package app.observers

import br.com.brirebex.sauver.Application
import java.util.Observable

class SyncFlagEvent private constructor() : Observable() {
    fun publish(flag: Boolean) {
        // Observers are notified only after signOut returns, and if it throws, no notification is
        // sent.
        Application.getInstance().signOut()
        setChanged()
        notifyObservers(flag)
    }

    companion object {
        private var instance: SyncFlagEvent? = null
        fun getInstance(): SyncFlagEvent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SyncFlagEvent()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
