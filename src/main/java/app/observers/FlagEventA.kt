package app.observers

import java.util.Observable

class FlagEventA private constructor() : Observable() {
    fun publish(flag: Boolean) {
        // notifyObservers skips every observer unless setChanged ran first.
        setChanged()
        notifyObservers(flag)
    }

    companion object {
        private var instance: FlagEventA? = null
        fun getInstance(): FlagEventA {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = FlagEventA()
                    }
                }
            }
            // Only satisfies the compiler; instance is set above and never cleared.
            return instance ?: throw NullPointerException()
        }
    }
}
