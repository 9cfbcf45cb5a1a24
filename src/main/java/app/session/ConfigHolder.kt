package app.session

import br.com.brirebex.sauver.model.firebase.firestore.Config

/**
 * The one live listener on the remote config that the main screens share: [config] is listened to
 * while [observers] (keyed by each screen's hashCode) is not empty.
 */
class ConfigHolder private constructor() {

    val observers: MutableMap<Int, Boolean> = HashMap()

    var config: Config? = null

    companion object {
        val instance: ConfigHolder = ConfigHolder()
    }
}
