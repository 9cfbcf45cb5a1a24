/*
 * Runs when the caller's waiting time expires. If no connection was made, it marks the talk
 * NOTANSWER, saves statusCall, closes the peer connection, stops the ringtone and reports
 * onCallTimedOut.
 */
package app.presenter

import app.util.AndroidUtils
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.TelemedicineView

class CallTimeoutCallback(
    private val telemedicineView: TelemedicineView,
    private val chatTalk: ChatTalk
) : AndroidUtils.TaskCallback {

    override fun onSuccess(): Boolean {
        if (!telemedicineView.connected) {
            chatTalk.webRTCStatus = "NOTANSWER"
            chatTalk.updateFieldValue(arrayOf("statusCall"))
            telemedicineView.addStatusEvent("CALLING_TIME_EXPIRED")

            telemedicineView.closePeerConnection()
            telemedicineView.stopRingtone()
            telemedicineView.controlListener?.onCallTimedOut()
        }
        // Returns true whether or not it acted.
        return true
    }

    override fun onError(e: Exception) = Unit
}
