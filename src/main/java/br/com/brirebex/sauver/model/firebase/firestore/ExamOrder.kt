/*
 * Represents a patient's exam order in the clientExamsOrders collection, with doctor and patient
 * objects, a template id, a page count and a list of pages of procedures. Both queries return only
 * active orders, newest createdAt first. all() does this for the user held by the preference
 * manager, and getByPatientAndDoctor() for an explicit pair of ids. Each query is handed to
 * findAllQuery, which reports through the ListCallback. Saving goes through the superclass and
 * then publishes on ExamOrdersChangedFlag on success.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.observers.ExamOrdersChangedFlag
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.prefs.PreferenceManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import app.preference.access.getPreferenceManager

@Resource(value = "clientExamsOrders")
@Keep
@Persistence(Source.SERVER)
@Suppress("ClassName")
class ExamOrder : FirestoreModel<ExamOrder>() {

    @FieldMapping(CREATED_AT)
    @Writable
    var createdAt: Timestamp? = null

    @FieldMapping(DOCTOR_ID)
    var doctorId: String? = null

    @FieldMapping(NAME)
    var name: String? = null

    @FieldMapping(value = NUMBERS_OF_PAGE, canBeNull = false)
    var numbersOfPage: Int = 0

    @FieldMapping(TEMPLATE_ID)
    var templateId: String? = null

    @FieldMapping(USER_ID)
    var userId: String? = null

    @FieldMapping(value = DOCTOR, canBeNull = false)
    var doctor: Doctor = Doctor()

    /**
     * The patient object is stored under the key user, while the patient's id is filtered through
     * the separate userId field.
     */
    @FieldMapping(value = PATIENT, canBeNull = false)
    var patient: Patient = Patient()

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(value = PAGES, canBeNull = false)
    var pages: List<ExamProcedureItem> = arrayListOf()

    /**
     * Starts at 1000 when not set; nothing in this class reads or changes it.
     */
    @FieldMapping(value = ORDER, canBeNull = false)
    var order: Long = 1000

    companion object {
        const val ORDER = "order"
        const val DOCTOR_ID = "doctorId"
        const val TEMPLATE_ID = "templateId"
        const val USER_ID = "userId"
        const val NAME = "name"
        const val NUMBERS_OF_PAGE = "numberOfPages"
        const val CREATED_AT = "createdAt"
        const val PATIENT = "user"
        const val DOCTOR = "doctor"
        const val PAGES = "pages"
        const val ACTIVE = "active"
    }

    override fun all(onCompletionAll: ListCallback<in ExamOrder>) {
        // The user id comes from the stored user rather than a parameter, so results follow
        // whichever user the preference manager holds at call time.
        val user = getPreferenceManager(PreferenceManager.getInstance()).user

        if (user != null) {
            // Two equality filters plus orderBy on createdAt need a matching composite index in
            // Firestore, or the query fails.
            val query = collectionReference
                    .whereEqualTo(USER_ID, user.id)
                    .whereEqualTo(ACTIVE, true)
                    .orderBy(CREATED_AT, Query.Direction.DESCENDING)

            findAllQuery(query, onCompletionAll)
        } else {
            // With no stored user, the callback gets a plain Exception with no message and no
            // query is run.
            onCompletionAll.onError(Exception())
        }
    }

    fun getByPatientAndDoctor(patientId: String,
                              doctorId: String,
                              onCompletionAll: ListCallback<in ExamOrder>) {

        // patientId is matched against userId, the same field all() uses for the stored user, and
        // results are limited to active orders, newest first.
        val query = collectionReference
                .whereEqualTo(USER_ID, patientId)
                .whereEqualTo(DOCTOR_ID, doctorId)
                .whereEqualTo(ACTIVE, true)
                .orderBy(CREATED_AT, Query.Direction.DESCENDING)


        findAllQuery(query, onCompletionAll)
    }

    /**
     * Wraps the callback so a successful save publishes true on ExamOrdersChangedFlag before the caller is
     * told. It publishes even when onCompletion is null. Errors are only forwarded and publish
     * nothing.
     */
    override fun save(merge: Boolean, onCompletion: ItemCallback<in ExamOrder>?) {
        super.save(merge, object : ItemCallback<ExamOrder> {
            override fun onSuccess(obj: ExamOrder) {
                ExamOrdersChangedFlag.getInstance().publish(true)

                onCompletion?.onSuccess(obj)
            }

            override fun onError(e: Exception) {
                onCompletion?.onError(e)
            }
        })
    }


}
