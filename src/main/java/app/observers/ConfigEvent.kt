/*
 * Delivers a Config, or null, to registered observers through one shared lazily built instance
 * that senders and listeners reach via getInstance.
 */
package app.observers

import br.com.brirebex.sauver.model.firebase.firestore.Config
import java.util.Observable

class ConfigEvent private constructor() : Observable() {
    fun publish(config: Config?) {
        setChanged()
        // Each observer gets the Config as the arg of update, and notifyObservers then clears the
        // changed mark.
        notifyObservers(config)
    }

    companion object {
        private var instance: ConfigEvent? = null
        fun getInstance(): ConfigEvent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ConfigEvent()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
