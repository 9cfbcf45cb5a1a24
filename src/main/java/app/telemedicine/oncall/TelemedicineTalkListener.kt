/*
 * Handles a fetched chat talk for the on-call screen. A talk that was not found ends in an error
 * dialog, and dismissing it exits the call. If the activity has no telemedicine event yet, the
 * event is loaded by id, and TelemedicineEventListener starts the call once it arrives. If it
 * already has one, a PREPARE_ANSWER status is appended to the callee's events, the changed fields
 * are written, and the call starts right away.
 */
package app.telemedicine.oncall

import app.dialog.alert.SimpleAlertDialog
import app.doctor.permission.CallStartHandler
import app.doctor.permission.ChatUserLookup
import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvents
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine

/**
 * Listener for handling the result of fetching a ChatTalk.
 */
class TelemedicineTalkListener(
    private val activity: TelemedicineOnCallActivityTelemedicine
) : ItemCallback<ChatTalk> {

    override fun onSuccess(model: ChatTalk) {
        val chatTalk = model as ChatTalk
        activity.hideLoading()

        // A talk marked as not found stops here, and the error dialog's dismissal exits the call.
        if (!chatTalk.wasFound) {
            activity.hideLoading()
            activity.createErrorDialog(Exception(), TelemedicineDialogCallback(this))
            return
        }

        val st = activity.telemedicineEvent
        if (st == null) {
            // Find the current user from the fetched chat talk
            val chatUser = ChatUserLookup.findCurrentChatUser(chatTalk)

            val tec = TelemedicineEventListener(activity, chatTalk)

            // Falls back to the id of a newly created TelemedicineEvent when the talk carries no
            // event id.
            val teId = chatTalk.telemedicineCallEventId ?: TelemedicineEvent().id

            val teRef = TelemedicineEvent()
            teRef.id = teId

            val handler = CallStartHandler(
                chatTalk,
                chatUser,
                "PREPARE_ANSWER",
                tec
            )
            teRef.get(handler)

        } else {
            st.callee?.events?.add(
                TelemedicineEvents().apply {
                    status = "PREPARE_ANSWER"
                }
            )
            // Only these field paths are written: the callee's events list with the new entry,
            // plus the timestamps and the updater.
            st.updateFieldValue(
                arrayOf(
                    "callee.events",
                    "callee.updatedAt",
                    "updatedAt",
                    "updatedBy"
                ), null
            )
            activity.startCall(chatTalk)
        }
    }

    override fun onError(e: Exception) {
        activity.hideLoading()
        activity.createErrorDialog(e, TelemedicineDialogCallback(this))
    }

    private class TelemedicineDialogCallback(
        private val talkListener: TelemedicineTalkListener
    ) : SimpleAlertDialog.SimpleAlertListener {
        override fun onDismissed(confirmed: Boolean) {
            talkListener.activity.exitCall(false)
        }
    }
}
