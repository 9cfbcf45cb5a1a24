/*
 * Looks for an active permission request between a user and a place, deletes it if one is found,
 * and then reports the user as a success in every case. It is also a no-argument function, so
 * invoking it runs checkActive.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.firebase.firestore.User

class RequestActiveCheck(
        val user: AllowedInteractionUser,
        val place: Place,
        val callback: ItemCallback<in AllowedInteractionUser>
) : () -> Unit {
    fun checkActive() {
        val request = RequestPermissionUser()
        // Only ids are needed, so bare User objects carry the user id and the place id; the place
        // id is passed in the doctor position.
        request.requestActiveByUserAndDoctor(User().also { it.id = user.id },
                User().also { it.id = place.id }, object : ItemCallback<FirestoreModel<*>> {
            // A failed lookup is still reported as success with the unchanged user.
            override fun onError(e: Exception?) {
                callback.onSuccess(user)
            }

            override fun onSuccess(model: FirestoreModel<*>?) {
                val permission = model as RequestPermissionUser
                if (permission.wasFound) {
                    // The delete is not awaited, so success is reported right away whatever its
                    // result.
                    permission.delete()
                }
                callback.onSuccess(user)
            }
        })
    }

    override fun invoke() {
        checkActive()
    }
}
