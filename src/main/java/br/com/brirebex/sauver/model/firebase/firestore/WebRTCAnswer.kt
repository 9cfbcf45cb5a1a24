/*
 * Firestore model of a WebRTC answer: an SDP string plus a type that defaults to "answer" and is
 * mapped as non-null.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel

@Resource("")
class WebRTCAnswer : FirestoreModel<WebRTCAnswer>() {

    @FieldMapping(SDP)
    var sdp: String? = null
    @FieldMapping(canBeNull = false, value = TYPE)
    var type = "answer"

    companion object {
        const val SDP = "sdp"
        const val TYPE = "type"
    }
}
