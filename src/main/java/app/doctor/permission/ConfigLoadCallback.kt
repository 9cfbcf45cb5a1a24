package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.Config
import g.j_2

class ConfigLoadCallback(val completion: j_2<Void?>) : ItemCallback {
    /**
     * The cast only checks the type; the Config is not passed on. The completion gets null on
     * success and the exception on error.
     */
    override fun onSuccess(model: FirestoreModel?) {
        model as Config
        completion.c(null)
    }

    override fun onError(e: Exception) {
        completion.b(e)
    }
}
