/*
 * Remote app settings, made of a maintenance switch and a minimum version code, each with a
 * message held as an ObjectLanguage. isStopApp combines the two into one stop flag. The nested
 * types carry an empty resource name and are stored inside the Config document, and Id.DEFAULT
 * supplies the "android" document id.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.util.AndroidUtils
import br.com.brirebex.sauver.Application

@Resource("config")
class Config() : FirestoreModel<Config>() {

    @FieldMapping(value = MAINTENANCE, canBeNull = false)
    var maintenance: Maintenance = Maintenance()

    @FieldMapping(value = MIN_VERSION, canBeNull = false)
    var minVersion: MinVersion = MinVersion()

    constructor(id: String) : this() {
        this.id = id
    }

    /**
     * True when maintenance is on or the required version code is above the installed one.
     * Example: minimum 12 with installed 10 gives true. Any exception, such as one while reading
     * the installed version, gives false, so the app keeps running.
     */
    val isStopApp: Boolean get() {
        try {
            return maintenance.status ||
                    minVersion.version > AndroidUtils.getVersionCode(Application.instance.appContext)
        } catch (e: Exception){ }
        return false
    }

    @Resource("")
    class Maintenance : FirestoreModel<Maintenance>() {
        @FieldMapping(value = STATUS, canBeNull = false)
        var status: Boolean = false

        @FieldMapping(value = MESSAGE, canBeNull = false)
        var message: ObjectLanguage = ObjectLanguage()

        companion object {
            const val STATUS = "status"
            const val MESSAGE = "msg"
        }
    }

    @Resource("")
    class MinVersion : FirestoreModel<MinVersion>() {
        @FieldMapping(value = VERSION, canBeNull = false)
        var version: Int = 1

        @FieldMapping(value = MESSAGE, canBeNull = false)
        var message: ObjectLanguage = ObjectLanguage()

        companion object {
            const val VERSION = "version"
            const val MESSAGE = "msg"
        }
    }

    object Id {
        const val DEFAULT = "android"
    }

    companion object {
        const val MAINTENANCE = "maintenance"
        const val MIN_VERSION = "minVersion"
    }

}
