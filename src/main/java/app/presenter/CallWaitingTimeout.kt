package app.presenter

import app.util.AndroidUtils.TaskCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.TelemedicineView

class CallWaitingTimeout(private val view: TelemedicineView, private val talk: ChatTalk): TaskCallback {
    override fun onSuccess(): Boolean {
        // If the call already connected, the timeout changes nothing: no failed flag, no status
        // write, no callback.
        if (!view.connected) {
            view.connectionFailed = true
            talk.webRTCStatus = "WAITING_CONNECTION_FAILED"
            talk.updateFieldValue(arrayOf("statusCall"))
            this.view.addStatusEvent("WAITING_CONNECTION_FAILED")
            this.view.setStatus(3)
            this.view.controlListener?.onConnectionFailed()
        }
        return true
    }

    override fun onError(e: Exception) {
        // Do nothing
    }
}
