/*
 * Firestore model of one WebRTC ICE candidate under the chatTalks resource, whose params pattern
 * takes two string arguments.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel

@Resource(value = "chatTalks", params = "/%s/%s")
class WebRTCIceCandidate : FirestoreModel<WebRTCIceCandidate>() {

    @FieldMapping(canBeNull = false, value = SDP_M_LINE_INDEX)
    var sdpMLineIndex = 0

    @FieldMapping(canBeNull = false, value = SDP)
    var sdp = ""

    @FieldMapping(canBeNull = false, value = SDP_MID)
    var sdpMid = ""

    /**
     * Keys that separate caller-side candidates from callee-side candidates.
     */
    object Type {
        const val CALLER_CANDIDATE = "callerCandidates"
        const val CALLEE_CANDIDATE = "calleeCandidates"
    }

    companion object {
        const val SDP_M_LINE_INDEX = "sdpMLineIndex"
        /**
         * The property sdp is stored under the key "candidate", not "sdp".
         */
        const val SDP = "candidate"
        const val SDP_MID = "sdpMid"
    }
}
