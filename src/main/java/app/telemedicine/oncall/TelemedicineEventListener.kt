/*
 * Takes the result of loading a telemedicine event for the on-call screen. On success it stores
 * the event on the activity before calling startCall, so the activity already holds it when the
 * call begins. On failure it shows an error dialog and then leaves the call.
 */
package app.telemedicine.oncall

import app.dialog.alert.SimpleAlertDialog
import app.doctor.permission.TelemedicineEventReceiver
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine

/**
 * Listener to handle the result of loading the TelemedicineEvent.
 */
class TelemedicineEventListener(
    private val activity: TelemedicineOnCallActivityTelemedicine,
    private val talk: ChatTalk
) : TelemedicineEventReceiver {

    override fun onEvent(event: TelemedicineEvent) {
        activity.hideLoading()
        activity.telemedicineEvent = event
        activity.startCall(talk)
    }

    override fun onError(e: Exception) {
        activity.hideLoading()
        // The call is exited only after the dialog is dismissed. The confirmed flag is ignored, so
        // either choice calls exitCall(false).
        activity.createErrorDialog(e, object : SimpleAlertDialog.SimpleAlertListener {
            override fun onDismissed(confirmed: Boolean) {
                activity.exitCall(false)
            }
        })
    }
}
