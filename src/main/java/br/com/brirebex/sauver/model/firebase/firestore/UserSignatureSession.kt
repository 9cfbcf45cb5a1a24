/*
 * Firestore model of a signature session, holding a status string, an expiration timestamp and an
 * update timestamp.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp

@Resource("")
class UserSignatureSession : FirestoreModel<UserSignatureSession>() {

    @FieldMapping(EXPIRATION)
    var expiration: Timestamp? = null
    /**
     * Only this timestamp carries Writable with update = true; expiration does not.
     */
    @FieldMapping(UPDATED_AT)
    @Writable(update = true)
    var updatedAt: Timestamp? = null
    /**
     * Defaults to OFF_SESSION, so a new instance never starts with a null status; the Status
     * object also defines ON_SESSION.
     */
    @FieldMapping(canBeNull = false, value = STATUS)
    var status = UserSignatureSession.Status.OFF_SESSION

    object Status {
        const val OFF_SESSION = "OFF-SESSION"
        const val ON_SESSION = "ON-SESSION"
    }

    companion object {
        const val STATUS = "status"
        const val EXPIRATION = "expiration"
        const val UPDATED_AT = "updatedAt"
    }
}
