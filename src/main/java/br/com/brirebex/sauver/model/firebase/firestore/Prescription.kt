/*
 * Firestore model for prescriptions that embeds the doctor, the patient and the medicament list
 * along with signing state and timestamps. The listing methods filter on the active flag and on
 * the flat user and doctor ids, order newest createdAt first, and pass the query to findAllQuery.
 * save() wraps the caller's callback so that each successful write publishes true on
 * PrescriptionsChangedFlag before the caller hears of it.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import app.preference.access.getPreferenceManager
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.prefs.PreferenceManager
import app.observers.PrescriptionsChangedFlag

@Resource("prescriptions")
@Persistence(Source.SERVER)
class Prescription : FirestoreModel<Prescription>() {

    @FieldMapping(value = DOCTOR, canBeNull = false)
    var doctor: Doctor = Doctor()

    @FieldMapping(value = PATIENT, canBeNull = false)
    var patient: Patient = Patient()

    @FieldMapping(value = MEDICAMENTS, canBeNull = false)
    var medicaments: MutableList<Medicament> = ArrayList()

    @FieldMapping(value = SIGNED, canBeNull = false)
    var signed: Boolean = false

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    /**
     * Queries filter on doctorId and userId, not on the embedded doctor and patient, and this
     * class never fills them from those objects. A prescription is only found by all() or
     * getByPatientAndDoctor() if these fields are set.
     */
    @FieldMapping(DOCTOR_ID)
    var doctorId:String? = null

    @FieldMapping(USER_ID)
    var userId:String? = null

    @FieldMapping(CREATED_AT)
    @Writable
    var createdAt: Timestamp? = null

    @FieldMapping(SIGNED_AT)
    var signedAt: Timestamp? = null

    @FieldMapping(SIGNED_URL)
    var signedUrl: String? = null

    /**
     * The inherited listing is redirected to the current-user query with limit 0, which means no
     * limit.
     */
    override fun all(onCompletionAll: ListCallback<in Prescription>) {
        all(onCompletionAll,0L)
    }

    /**
     * Errors pass through unchanged. On success the flag is published first and the caller's
     * onSuccess runs afterwards, so observers of the flag react before the caller does.
     */
    override fun save(merge: Boolean, onCompletion: ItemCallback<in Prescription>?) {
        super.save(merge, object : ItemCallback<Prescription> {
            override fun onError(e: Exception) {
                onCompletion?.onError(e)
            }

            override fun onSuccess(obj: Prescription) {
                PrescriptionsChangedFlag.getInstance().publish(true)

                onCompletion?.onSuccess(obj)
            }

        })
    }

    fun all(onCompletionAll: ListCallback<in Prescription>, limit: Long = 0L) {
        // The current user is read from stored preferences. When there is none, no query runs and
        // the callback receives a bare Exception.
        val currentUser = getPreferenceManager(PreferenceManager.getInstance()).user
        if (currentUser != null) {
            val query = collectionReference
                .whereEqualTo(USER_ID, currentUser.id)
                .whereEqualTo(ACTIVE, true)

            // A positive limit caps the count; limit 5 returns at most the five newest active
            // prescriptions, while zero or a negative value returns all of them.
            val query2 = if (limit > 0)
                query
                    .limit(limit)
                    .orderBy(CREATED_AT, Query.Direction.DESCENDING)
            else
                query
                    .orderBy(CREATED_AT, Query.Direction.DESCENDING)

            findAllQuery(query2, onCompletionAll)
        } else {
            onCompletionAll.onError(Exception())
        }
    }

    /**
     * Returns only active prescriptions where both ids match exactly, ordered newest first.
     */
    fun getByPatientAndDoctor(patientId: String, doctorId: String, onCompletionAll: ListCallback<in Prescription>) {
        val query = collectionReference
            .whereEqualTo(USER_ID, patientId)
            .whereEqualTo(DOCTOR_ID, doctorId)
            .whereEqualTo(ACTIVE, true)
            .orderBy(CREATED_AT, Query.Direction.DESCENDING)

        findAllQuery(query, onCompletionAll)
    }

    companion object {
        const val MEDICAMENTS = "medicamentList"
        const val DOCTOR = "doctor"
        const val PATIENT = "user"
        const val SIGNED = "signed"
        const val ACTIVE = "active"
        const val DOCTOR_ID = "doctorId"
        const val USER_ID = "userId"
        const val CREATED_AT = "createdAt"
        const val SIGNED_AT = "signedAt"
        const val SIGNED_URL = "signedUrl"
    }

}
