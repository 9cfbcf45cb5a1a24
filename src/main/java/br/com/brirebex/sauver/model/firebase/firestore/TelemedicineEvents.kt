/*
 * One status entry in a call participant's history: a nullable status string plus createdLocalAt,
 * taken from the device clock at construction. TelemedicineUserEvents keeps these in order in its
 * events list.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp

@Resource("")
class TelemedicineEvents: FirestoreModel<TelemedicineEvents>() {
    @FieldMapping(STATUS)
    var status: String? = null

    @FieldMapping(CREATED_LOCAL_AT, canBeNull = false)
    var createdLocalAt: Timestamp = Timestamp.now()

    companion object {
        const val STATUS = "status"
        const val CREATED_LOCAL_AT = "createdLocalAt"
    }
}
