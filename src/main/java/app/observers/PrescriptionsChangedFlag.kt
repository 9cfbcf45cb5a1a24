/*
 * Announces prescription changes by passing a Boolean to observers of one shared, lazily created
 * Observable instance.
 */
package app.observers

import java.util.Observable

class PrescriptionsChangedFlag private constructor() : Observable() {
    fun publish(flag: Boolean) {
        // notifyObservers clears the changed mark, so each publish call has to set it again.
        setChanged()
        notifyObservers(flag)
    }

    companion object {
        private var instance: PrescriptionsChangedFlag? = null
        fun getInstance(): PrescriptionsChangedFlag {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = PrescriptionsChangedFlag()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
