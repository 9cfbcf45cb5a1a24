/*
 * Adapts an ItemCallback for a TelemedicineEvent load to a TelemedicineEventReceiver, passing on
 * the event or the error unchanged.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent

class CallEventHandler(
    val callback: TelemedicineEventReceiver
) : ItemCallback<TelemedicineEvent> {
    override fun onSuccess(model: TelemedicineEvent?) {
        // A null model fails this cast and throws, so onEvent is not reached.
        val event = model as TelemedicineEvent
        callback.onEvent(event)
    }

    override fun onError(e: Exception) {
        callback.onError(e)
    }
}
