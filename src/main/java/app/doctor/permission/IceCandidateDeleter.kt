/*
 * Deletes every ICE candidate returned by a list query, one delete call each. A failed query is
 * ignored and nothing is reported.
 */
package app.doctor.permission

import app.data.callbacks.ListCallback
import br.com.brirebex.sauver.model.firebase.firestore.WebRTCIceCandidate

class IceCandidateDeleter : ListCallback<WebRTCIceCandidate> {
    override fun onSuccess(candidates: MutableList<WebRTCIceCandidate>) {
        candidates.forEach { it.delete() }
    }

    override fun onError(e: Exception) {}
}
