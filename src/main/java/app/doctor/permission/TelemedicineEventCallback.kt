package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent

/**
 * Forwards the loaded TelemedicineEvent, or the error, to the handler's callback.
 */
class TelemedicineEventCallback(val handler: CallStartHandler) : ItemCallback<TelemedicineEvent> {

    override fun onError(e: Exception) {
        handler.callback.onError(e)
    }

    override fun onSuccess(model: TelemedicineEvent?) {
        handler.callback.onEvent(model as TelemedicineEvent)
    }
}
