package app.presenter

import app.data.callbacks.BatchCallback
import br.com.brirebex.sauver.model.firebase.firestore.WebRTCIceCandidate
import br.com.brirebex.sauver.ui.view.TelemedicineView

/**
 * Feeds remote candidates to the view from the initial list, from added items and from updates;
 * removals and errors are ignored.
 */
class IceCandidateCollector(
    private val telemedicineView: TelemedicineView
) : BatchCallback<WebRTCIceCandidate> {

    override fun onListLoaded(list: MutableList<WebRTCIceCandidate>) {
        list.forEach { candidate ->
            telemedicineView.addIceCandidate(candidate)
        }
    }

    override fun onError(e: Exception) = Unit
    override fun onItemAdded(item: WebRTCIceCandidate) {
        telemedicineView.addIceCandidate(item)
    }
    override fun onItemUpdated(item: WebRTCIceCandidate) {
        telemedicineView.addIceCandidate(item)
    }

    override fun onItemRemoved(item: WebRTCIceCandidate) = Unit
}
