package app.doctor.permission

import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * Receives the reloaded [User] for the loaded [prescription]; if reloading the user
 * fails, reports the prescription with the user held by [parent].
 */
class PrescriptionLookupCallback(
    private val parent: PrescriptionFetchCallback,
    private val prescription: Prescription?
) : ItemCallback<FirestoreModel<*>> {
    /**
     * model may be null and is passed as is.
     */
    override fun onSuccess(model: FirestoreModel<*>?) {
        parent.signer.onPrescriptionReceived(model as User?, prescription)
    }

    /**
     * A failed reload is not reported as an error. The prescription still goes out with
     * parent.user.
     */
    override fun onError(exception: Exception?) {
        parent.signer.onPrescriptionReceived(parent.user, prescription)
    }
}
