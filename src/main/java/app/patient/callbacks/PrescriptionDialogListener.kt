/*
 * Handles the alert shown after a prescription is saved. Cancel opens the prescription's PDF, and
 * any dismissal finishes the new-prescription screen.
 */
package app.patient.callbacks

import app.dialog.alert.AlertDialog
import app.ui.actions.PrescriptionPdfOpener
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.ui.activity.patient.PatientNewPrescriptionActivity

class PrescriptionDialogListener(private val activity: PatientNewPrescriptionActivity,
                                 private val prescription: Prescription) : AlertDialog.AlertListener {

    override fun onConfirm() {
    }

    override fun onCancel() {
        PrescriptionPdfOpener.open(activity, prescription)
    }

    /**
     * This ignores isAction, so the screen closes on every dismissal, including after the PDF has
     * been opened.
     */
    override fun onDismissed(isAction: Boolean) {
        activity.finishWithAnimation()
    }
}
