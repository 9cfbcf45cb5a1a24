package app.presenter

import app.util2.AndroidUtils.TaskCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.TelemedicineView

class CallWaitingTimeout(private val view: TelemedicineView, private val talk: ChatTalk): TaskCallback {
    override fun onSuccess(): Boolean {
        // If the view was already closed, the timeout changes nothing: no failed flag, no status
        // write, no callback.
        if (!view.isClosed) {
            view.connectionFailed = true
            talk.setWebRTCStatus("WAITING_CONNECTION_FAILED")
            talk.updateFieldValue(arrayOf("statusCall"))
            this.view.setStatus("WAITING_CONNECTION_FAILED")
            this.view.hideWaiting()
            this.view.callback?.onConnectionFailed()
        }
        return true
    }

    override fun onError(e: Exception) {
        // Do nothing
    }
}
