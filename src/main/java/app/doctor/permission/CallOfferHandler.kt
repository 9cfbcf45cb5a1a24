/*
 * Once the telemedicine event is ready, writes the WebRTC offer onto the ChatTalk and tells the
 * CallEventListener that the call has started. onEvent sets the talk's caller, status, offer,
 * answer and event link in memory, then persists only the listed fields. If that write fails, the
 * event is deleted and the error is reported.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.ChatUser
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.WebRTCOffer
import org.webrtc.SessionDescription

class CallOfferHandler(
    val talk: ChatTalk,
    val user: ChatUser,
    val description: SessionDescription,
    val listener: CallRingingCheck.CallEventListener
) : TelemedicineEventReceiver {
    override fun onEvent(event: TelemedicineEvent) {
        talk.webRTCCallerId = user.id
        talk.webRTCStatus = "CALLING"
        val offer = WebRTCOffer()
        offer.sdp = description.description
        talk.webRTCOffer = offer
        // The answer is cleared so that an answer left from an earlier call is not kept beside the
        // new offer.
        talk.webRTCAnswer = null
        talk.telemedicineCallEventId = event.id
        // With CallRingingCheck, 45 gives a ringing window of 45 × 12 = 540 seconds after the
        // offer's creation.
        talk.webRTCWaitingTimeoutInSec = 45
        // Only these named fields are written, not the whole talk.
        talk.updateFieldValue(arrayOf("callerId", "statusCall", "roomOffer", "roomAnswer", "timeout", "telemedicineCallEventId"), object : ItemCallback<ChatTalk> {
            override fun onSuccess(model: ChatTalk?) {
                model as ChatTalk
                listener.onCallStarted(talk, event)
            }

            override fun onError(e: Exception) {
                // The event is removed before the listener hears of the failure.
                event.delete()
                listener.onError(e)
            }

        })
    }

    override fun onError(e: Exception) {
        listener.onError(e)
    }

}
