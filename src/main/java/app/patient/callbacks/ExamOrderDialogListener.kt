/*
 * Handles the alert shown after an exam order is saved. Cancel opens the order's PDF, and any
 * dismissal finishes the new-exam-order screen.
 */
package app.patient.callbacks

import app.dialog.alert.AlertDialog
import app.ui.actions.ExamOrderPdfOpener
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity

class ExamOrderDialogListener(private val activity: PatientNewExamOrderActivity,
                              private val order: ExamOrder) : AlertDialog.AlertListener {
    override fun onConfirm() {
    }

    override fun onCancel() {
        ExamOrderPdfOpener.open(activity, order)
    }

    /**
     * This ignores isAction, so the screen closes on every dismissal, whether or not the PDF was
     * opened.
     */
    override fun onDismissed(isAction: Boolean) {
        activity.finishWithAnimation()
    }
}
