/*
 * Models one telemedicine call record in the telemedicineCallEvents collection and carries the
 * Source.SERVER persistence annotation. It links the participant ids in users to a chat talk. It
 * nests a TelemedicineUserEvents entry for caller and for callee, each with its own list of status
 * events, next to an overall status string, timers and timestamps. createdLocalAt comes from the
 * device clock when the object is built, apart from the createdAt and updatedAt timestamps that
 * are marked writable.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Source

@Resource("telemedicineCallEvents")
@Persistence(Source.SERVER)
class TelemedicineEvent: FirestoreModel<TelemedicineEvent>() {
    @FieldMapping(ID) @Ignored
    var key: String? = null

    @FieldMapping(USERS, canBeNull = false)
    var users: MutableList<String> = mutableListOf()

    @FieldMapping(CHAT_TALK_ID)
    var chatTalkId: String? = null

    @FieldMapping(CREATED_AT) @Writable
    var createdAt: Timestamp? = null

    /**
     * Passes both the create and update flags of Writable, unlike createdAt, which relies on the
     * annotation's defaults.
     */
    @FieldMapping(UPDATED_AT) @Writable(create = true, update = true)
    var updated: Timestamp? = null

    @FieldMapping(CALLER)
    var caller: TelemedicineUserEvents? = null

    @FieldMapping(CALLEE)
    var callee: TelemedicineUserEvents? = null

    @FieldMapping(GLOBAL_STATUS)
    var globalStatus: String? = null

    @FieldMapping(DURATION_IN_SECONDS, canBeNull = false)
    var durationInMin: Long = 0

    @FieldMapping(CALLING_TIMER_IN_SECONDS, canBeNull = false)
    var callingTimerInSec: Long = 0

    @FieldMapping(FINISHED_AT)
    var finishedAt: Timestamp? = null

    /**
     * Timestamp.now() runs at construction, so this holds the device's local time from the moment
     * the object exists, before any server write.
     */
    @FieldMapping(CREATED_LOCAL_AT, canBeNull = false)
    var createdLocalAt: Timestamp = Timestamp.now()

    /**
     * Defaults to the string android unless a caller replaces it before saving.
     */
    @FieldMapping(UPDATED_BY, canBeNull = false)
    var updatedBy: String? = "android"

    companion object {
        const val ID = "id"
        const val CHAT_TALK_ID = "chatTalkId"
        const val CALLER = "caller"
        const val CALLEE = "callee"
        const val CREATED_AT = "createdAt"
        const val UPDATED_AT = "updatedAt"
        const val USERS = "users"
        const val GLOBAL_STATUS = "globalStatus"
        const val DURATION_IN_SECONDS = "durationInSec"
        const val CALLING_TIMER_IN_SECONDS = "callingTimerInSec"
        const val FINISHED_AT = "finishedAt"
        const val CREATED_LOCAL_AT = "createdLocalAt"
        const val UPDATED_BY = "updatedBy"
    }
}
