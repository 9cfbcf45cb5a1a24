/*
 * Builds a new RequestPermissionUser that links a sender and a receiver, saves it, and reports the
 * saved request or the save error to a PermissionListener. The class is also a no-argument
 * function, so invoking it runs the same creation as calling createPermission directly.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.firebase.firestore.User

class CreatePermissionAction(
    val sender: User,
    val receiver: User,
    val listener: PermissionListener
) : () -> Unit {
    /**
     * Each call creates and saves a fresh request without checking for an existing one;
     * PermissionQueryCallback calls this only when its lookup found none.
     */
    fun createPermission() {
        val permission = RequestPermissionUser()
        permission.sender = RequestPermissionUser.UserPermission(sender)
        permission.receiver = RequestPermissionUser.UserPermission(receiver)
        permission.save(onCompletion = object : ItemCallback<FirestoreModel<*>> {
            override fun onError(e: Exception?) {
                listener.onError(e)
            }

            override fun onSuccess(model: FirestoreModel<*>?) {
                // The cast requires save to report a non-null RequestPermissionUser.
                listener.onPermissionCreated(model as RequestPermissionUser)
            }
        })
    }

    override fun invoke() {
        createPermission()
    }
}
