/*
 * Receives the telemedicine event looked up for a talk and adds a callee status entry to it. A new
 * event (wasFound false) is linked to the talk, given its users, talk id, CALLING status and
 * timer, then saved whole. A found event only has its callee field rewritten. The write outcome
 * goes to a TelemedicineEventCallback built around this handler, and lookup errors go to the
 * receiver.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.ChatUser
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvents
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineUserEvents

class CallStartHandler(
    val talk: ChatTalk,
    val user: ChatUser,
    val status: String?,
    val callback: TelemedicineEventReceiver
) : ItemCallback<TelemedicineEvent> {
    override fun onSuccess(model: TelemedicineEvent?) {
        val event = model as TelemedicineEvent
        val wasFound = event.wasFound
        if (!wasFound) {
            talk.telemedicineCallEventId = event.id
            // The talk's link is written on its own, with no completion callback, before the event
            // itself is saved.
            talk.updateFieldValue(arrayOf("telemedicineCallEventId"))
            event.users = talk.userIds
            event.chatTalkId = talk.id
            event.globalStatus = "CALLING"
            event.callingTimerInSec = talk.webRTCWaitingTimeoutInSec
        }

        // An existing callee record is reused so its earlier status entries stay, and a new entry
        // is appended whose status may be null.
        val userEvent = event.callee ?: TelemedicineUserEvents()
        userEvent.user = user

        val events = TelemedicineEvents()
        events.status = status
        userEvent.events.add(events)
        event.callee = userEvent
        val telemedicineCallback = TelemedicineEventCallback(this)
        if (!wasFound)
            event.save(onCompletion = telemedicineCallback)
        else
            event.updateFieldValue(arrayOf("callee"), telemedicineCallback)
    }

    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
