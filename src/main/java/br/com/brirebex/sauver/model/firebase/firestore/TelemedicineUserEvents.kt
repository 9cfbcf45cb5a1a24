/*
 * Describes one side of a telemedicine call and is used by TelemedicineEvent for both caller and
 * callee: the ChatUser, the Device, and an ordered list of TelemedicineEvents status entries. The
 * nested objects start as fresh empty instances, so the non-null mappings have a value even before
 * data is loaded. createdLocalAt is stamped from the device clock at construction.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp

@Resource("")
class TelemedicineUserEvents: FirestoreModel<TelemedicineUserEvents>() {
    @FieldMapping(CREATED_AT) @Writable
    var createdAt: Timestamp? = null

    @FieldMapping(UPDATED_AT) @Writable(create = true, update = true)
    var updated: Timestamp? = null

    @FieldMapping(USER, canBeNull = false)
    var user: ChatUser = ChatUser()

    @FieldMapping(DEVICE, canBeNull = false)
    var device: Device = Device()

    @FieldMapping(EVENTS, canBeNull = false)
    var events: MutableList<TelemedicineEvents> = mutableListOf()

    @FieldMapping(CREATED_LOCAL_AT, canBeNull = false)
    var createdLocalAt: Timestamp = Timestamp.now()

    companion object {
        const val CREATED_AT = "createdAt"
        const val UPDATED_AT = "updatedAt"
        const val USER = "user"
        const val DEVICE = "device"
        const val EVENTS = "events"
        const val CREATED_LOCAL_AT = "createdLocalAt"
    }
}
