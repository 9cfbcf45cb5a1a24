/*
 * Handles the end-call confirmation. On true it picks an end status, marks the call ended and
 * stopped, records and saves the status, then hands the control listener to handleUiErrorDefault;
 * false does nothing.
 */
package app.presenter

import app.preference.access.handleUiErrorDefault
import br.com.brirebex.sauver.ui.view.TelemedicineView

class CallEndHandler(private val telemedicineView: TelemedicineView) : (Boolean) -> Unit {
    override fun invoke(endCall: Boolean) {
        if (endCall) {
            // ENDBY* is used only for a live connected call. After a failure, before connecting,
            // or on a second invocation (callEnded is already true), it is CANCELED_BY_*.
            val status = if (telemedicineView.connected && !telemedicineView.callEnded && !telemedicineView.connectionFailed) {
                if (telemedicineView.user.isDoctor) {
                    "ENDBYDOCTOR"
                } else {
                    "ENDBYPATIENT"
                }
            } else {
                if (telemedicineView.user.isDoctor) {
                    "CANCELED_BY_DOCTOR"
                } else {
                    "CANCELED_BY_PATIENT"
                }
            }

            telemedicineView.callEnded = true
            telemedicineView.stopped = true

            telemedicineView.addStatusEvent(status)
            telemedicineView.chatTalk.webRTCStatus = status
            telemedicineView.chatTalk.updateFieldValue(arrayOf("statusCall"))
            telemedicineView.controlListener?.also {
                handleUiErrorDefault(it)
            }
        }
    }
}
