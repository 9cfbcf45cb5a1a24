/*
 * Firestore model of a WebRTC offer: an SDP string, a type that defaults to "offer", and a
 * creation timestamp.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp

@Resource("")
class WebRTCOffer : FirestoreModel<WebRTCOffer>() {

    @FieldMapping(CREATED_AT)
    @Writable
    var createdAt: Timestamp? = null
    @FieldMapping(SDP)
    var sdp: String? = null
    @FieldMapping(canBeNull = false, value = TYPE)
    var type = "offer"

    companion object {
        const val SDP = "sdp"
        const val TYPE = "type"
        /**
         * createdAt maps to the key "time", so field lookups must use this constant rather than
         * the property name.
         */
        const val CREATED_AT = "time"
    }
}
