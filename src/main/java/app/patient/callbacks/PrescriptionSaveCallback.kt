/*
 * Receives the result of saving a prescription, clearing the waiting dialog on both paths. Errors
 * show the exception. Success shows an alert whose listener can open the prescription PDF and then
 * finishes the screen.
 */
package app.patient.callbacks

import app.dialog.alert.AlertDialog
import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.ui.activity.patient.PatientNewPrescriptionActivity

class PrescriptionSaveCallback(private val activity: PatientNewPrescriptionActivity) : ItemCallback<FirestoreModel<*>> {

    override fun onError(e: Exception) {
        activity.dismissWaitingDialog()
        activity.showError(e)
    }

    override fun onSuccess(item: FirestoreModel<*>) {
        // The cast throws if the saved model is not a Prescription; otherwise it smart-casts item
        // for PrescriptionDialogListener.
        item as Prescription
        activity.dismissWaitingDialog()
        val dialog = AlertDialog()
        val title = activity.getString(R.string.custom_prescription_save_success_dialog_title)
        val content = activity.getString(R.string.custom_prescription_save_success_dialog_content)
        val listener = PrescriptionDialogListener(activity, item)
        dialog.show(activity, title, content, callback = listener)
        dialog.applyWindowPosition()
    }

}
