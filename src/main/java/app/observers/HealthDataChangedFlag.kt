/*
 * Tells observers that health data changed by publishing a Boolean on one shared Observable
 * instance obtained through getInstance.
 */
package app.observers

import java.util.Observable

class HealthDataChangedFlag private constructor() : Observable() {
    fun publish(flag: Boolean) {
        // Without setChanged, notifyObservers would return without calling any observer.
        setChanged()
        notifyObservers(flag)
    }

    companion object {
        private var instance: HealthDataChangedFlag? = null
        fun getInstance(): HealthDataChangedFlag {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = HealthDataChangedFlag()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
