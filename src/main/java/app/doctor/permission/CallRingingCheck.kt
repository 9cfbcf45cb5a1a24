/*
 * Decides whether a ChatTalk holds an incoming call for the given user, and declares the listener
 * interfaces that the call handlers report to. A call rings only while an offer exists, the user
 * is not the caller, the status is CALLING and the window after the offer's creation has not run
 * out.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.User
import java.util.Calendar
import java.util.Date

object CallRingingCheck {

    fun isCallRinging(talk: ChatTalk, user: User): Boolean {

        if (talk.webRTCOffer != null && user.id != talk.webRTCCallerId) {
            when (talk.webRTCStatus) {
                "CALLING" -> {
                    // The property is read again into a local because a mutable property can't be
                    // smart-cast after the first null check.
                    val offer = talk.webRTCOffer
                    if (offer != null) {
                        val now = Date()
                        val calendar = Calendar.getInstance()
                        // With no creation time the window starts now. With timeout 45 the call
                        // then counts as ringing; with timeout 0 the end equals now and the check
                        // below is false.
                        calendar.timeInMillis = offer.createdAt?.toDate()?.time ?: now.time
                        // Ringing window: offer creation time plus twelve times the waiting timeout
                        calendar.add(Calendar.SECOND, talk.webRTCWaitingTimeoutInSec.toInt() * 12)

                        // Example: an offer created at 10:00:00 with timeout 45 rings until
                        // 10:09:00. Any other status falls through to false.
                        if (calendar.timeInMillis > now.time) {
                            return true
                        }
                    }
                }
            }
        }

        return false

    }

    interface ChatTalkListener {
        fun onSuccess(talk: ChatTalk)
        fun onError(e: Exception)
    }

    interface CallEventListener {
        fun onCallStarted(talk: ChatTalk, event: TelemedicineEvent)
        fun onError(e: Exception)
    }

}
