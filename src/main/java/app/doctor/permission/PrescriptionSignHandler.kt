/*
 * Handles the reply of a prescription signing call for a user and reports the resulting user to a
 * UserSignatureListener.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.functions.response.PrescriptionSignCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse

class PrescriptionSignHandler(
    val user: User,
    val listener: UserSignatureListener
) : PrescriptionSignCallback {

    override fun onResponse(response: PrescriptionSignResponse) {
        // On success the user is reloaded so the listener gets the stored state. If the reload
        // fails, the in-memory user is reported instead, so onUserSaved is still called.
        if (response.isSuccess) {
            user.get(object : ItemCallback<FirestoreModel<*>> {
                override fun onError(e: Exception?) { listener.onUserSaved(user) }
                override fun onSuccess(model: FirestoreModel<*>?) { listener.onUserSaved(model as User) }
            })
        } else {
            // On an unsuccessful reply the signature session, when present, is ended locally and
            // only that field is written back before the user is reported.
            user.signatureSession?.apply {
                expiration = null
                status = "OFF-SESSION"
            }
            user.updateFieldValue("signatureSession")
            listener.onUserSaved(user)
        }
    }

    /**
     * Only a failed call reaches onError; an unsuccessful reply still ends in onUserSaved.
     */
    override fun onError(e: Exception?) { listener.onError(e) }
}
