/*
 * Continues after a successful sign. It receives the reloaded prescription, asks user to reload
 * itself, and hands both to PrescriptionLookupCallback, which reports them to signer together.
 */
package app.doctor.permission

import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User

/** Receives the loaded [Prescription], then reloads [user] before reporting to [signer]. */
class PrescriptionFetchCallback(
    val user: User,
    val signer: PrescriptionResultListener
) : ItemCallback<FirestoreModel<*>> {
    override fun onSuccess(model: FirestoreModel<*>?) {
        user.get(
            PrescriptionLookupCallback(this, model as Prescription?)
        )
    }

    /**
     * A failed prescription load is reported with the user as held, not reloaded.
     */
    override fun onError(exception: Exception?) {
        signer.onPrescriptionError(user, exception)
    }
}
