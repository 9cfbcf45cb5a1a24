/*
 * Adapts a PrescriptionResultListener to a SignDialogListener. Each result first calls
 * onOfferRegistered, then sends a received prescription to onPrescriptionReady or an error to
 * onSignError, using a plain Exception when none is given.
 */
package app.prescription.sign

import app.doctor.permission.PrescriptionResultListener
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User

class SignatureCallbackAdapter(private val callback: PrescriptionSignDialog.SignDialogListener) : PrescriptionResultListener {

    override fun onPrescriptionReceived(user: User?, prescription: Prescription?) {
        callback.onOfferRegistered()
        callback.onPrescriptionReady(user!!, prescription!!)
    }

    override fun onPrescriptionError(user: User?, e: Exception?) {
        callback.onOfferRegistered()
        callback.onSignError(user!!, e ?: Exception())
    }
}
