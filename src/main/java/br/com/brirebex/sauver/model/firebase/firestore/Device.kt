/*
 * Records the running device and app build when it is constructed, so each new Device holds the
 * current values without further calls. The init block fills the manufacturer, model, OS release
 * and API level from Build, sets the system to "android", and reads the app version name and code.
 * It uses an empty resource name, as the other types nested in a document do.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import android.os.Build
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.util.AndroidUtils
import br.com.brirebex.sauver.Application

@Resource(value = "")
class Device : FirestoreModel<Device>() {
    @FieldMapping(value = MANUFACTURER)
    var manufacturer: String? = null

    @FieldMapping(value = MODEL)
    var model: String? = null

    @FieldMapping(value = SYSTEM)
    var system: String? = null

    @FieldMapping(value = SYSTEM_VERSION)
    var systemVersion: String? = null

    @FieldMapping(value = SYSTEM_API)
    var systemApi: String? = null

    @FieldMapping(value = APP_VERSION)
    var appVersion: String? = null

    @FieldMapping(value = APP_VERSION_CODE)
    var appVersionCode: Long = 0

    companion object {
        const val SYSTEM_VERSION = "systemVersion"
        const val SYSTEM_API = "systemApi"
        const val APP_VERSION = "appVersion"
        const val APP_VERSION_CODE = "appVersionCode"
        const val MANUFACTURER = "manufacturer"
        const val MODEL = "model"
        const val SYSTEM = "system"
    }

    /**
     * Any exception is swallowed. Fields set before the failure keep their values and the rest
     * stay null or 0. The app version fields are read last, so a failure there still leaves the
     * Build values in place.
     */
    init {
        try {
            this.manufacturer = Build.MANUFACTURER
            this.model = Build.MODEL
            this.system = "android"
            this.systemVersion = Build.VERSION.RELEASE
            this.systemApi = Build.VERSION.SDK_INT.toString()
            this.appVersion = AndroidUtils.getVersionName(Application.instance.appContext)
            this.appVersionCode = AndroidUtils.getVersionCode(Application.instance.appContext)
        } catch (e: Exception) {
        }
    }
}
