package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.User
import g.j_2

class UserLoadCallback(val completion: j_2<Void?>) : ItemCallback {
    /**
     * The cast only checks the type; the User is not passed on. The completion gets null here and
     * the exception on error.
     */
    override fun onSuccess(model: FirestoreModel?) {
        model as User
        completion.c(null)
    }

    override fun onError(e: Exception) {
        completion.b(e)
    }
}
