package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import g.j_2

class UserHealthLoadCallback(
    val loader: HealthDataLoader,
    val completion: j_2<Void?>
) : ItemCallback {

    override fun onSuccess(model: FirestoreModel?) {
        val userHealth = model as UserHealth
        // The result is held in loader.resultRef for the loader to read after completion.
        loader.resultRef.element = userHealth
        completion.c(null)
    }

    override fun onError(e: Exception) {
        completion.b(e)
    }

}
