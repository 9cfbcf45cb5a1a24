package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent

/**
 * Forwards the loaded TelemedicineEvent, or the error, to the handler's eventListener.
 */
class TelemedicineEventCallback(val handler: CallStartHandler) : ItemCallback {

    override fun onError(e: Exception?) {
        handler.eventListener.onError(e)
    }

    override fun onSuccess(model: FirestoreModel?) {
        handler.eventListener.onEvent(model as TelemedicineEvent)
    }
}
