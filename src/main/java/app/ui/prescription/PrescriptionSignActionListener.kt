/*
 * Relays signing-dialog events to the view's onAction handler, and every relay is skipped when
 * onAction is null. The error and ready events also record the doctor on the view and report that
 * doctor as the selected user.
 */
package app.ui.prescription

import app.prescription.sign.PrescriptionSignDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionsView

class PrescriptionSignActionListener(
    private val view: PrescriptionsView,
    prescription: Prescription
) : PrescriptionSignDialog.SignDialogListener {
    override fun onOfferRegistered() {
        view.onAction?.onOfferRegistered()
    }

    override fun onLocalDescriptionSet() {
        view.onAction?.onLocalDescriptionSet()
    }

    override fun onSignError(doctor: User, e: Exception) {
        view.doctor = doctor
        view.onAction?.onUserSelected(doctor)
        view.onAction?.onError(e)
    }

    /**
     * The signed prescription replaces its entry in the adapter only when indexOfItem finds it,
     * because an index of -1 means it is absent. A success title and message are then shown.
     */
    override fun onPrescriptionReady(doctor: User, signedPrescription: Prescription) {
        view.doctor = doctor
        val adapter = view.adapter
        adapter?.let {
            val index = it.indexOfItem(signedPrescription)
            if (index >= 0) it.updateItem(index, signedPrescription)
        }

        view.onAction?.onUserSelected(doctor)
        view.onAction?.onMessageShown(
            view.context.getString(R.string.dialog_success_title),
            view.context.getString(R.string.custom_prescriptions_sign_success)
        )
    }

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
    }
}
