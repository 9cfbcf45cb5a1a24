/*
 * Handles the fetched doctor-interaction record for a patient: success stores it on the view,
 * calls onOfferRegistered and selects the patient; error calls onOfferRegistered and passes the
 * exception on.
 */
package app.ui.patient

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionDoctor
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.PatientsView

class PatientDoctorCallback(val view: PatientsView, val user: User, val position: Int?) : ItemCallback<FirestoreModel<*>> {

    override fun onSuccess(model: FirestoreModel<*>) {
        view.allowedInteractions = model as AllowedInteractionDoctor
        this.view.onAction?.onOfferRegistered()
        this.view.selectPatient(this.user, this.position)
    }

    override fun onError(e: Exception) {
        this.view.onAction?.onOfferRegistered()
        this.view.onAction?.onError(e)
    }
}
