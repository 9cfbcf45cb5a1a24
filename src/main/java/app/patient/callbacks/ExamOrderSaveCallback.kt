/*
 * Receives the result of saving an exam order. In each case it first clears the waiting dialog. On
 * error it shows the exception. On success it shows an alert that lets the user open the saved
 * order's PDF and then leave the screen.
 */
package app.patient.callbacks

import app.dialog.alert.AlertDialog
import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity

class ExamOrderSaveCallback(private val activity: PatientNewExamOrderActivity) : ItemCallback<FirestoreModel<*>> {
    override fun onError(e: Exception) {
        activity.dismissWaitingDialog()
        activity.showError(e)
    }

    override fun onSuccess(item: FirestoreModel<*>) {
        // The cast throws if the saved model is not an ExamOrder; otherwise it smart-casts item so
        // ExamOrderDialogListener can take it.
        item as ExamOrder
        activity.dismissWaitingDialog()
        val dialog = AlertDialog()
        val title = activity.getString(R.string.custom_new_exam_order_save_success_dialog_title)
        val content = activity.getString(R.string.custom_new_exam_order_save_success_dialog_content)
        val listener = ExamOrderDialogListener(activity, item)
        dialog.show(activity, title, content, callback = listener)
        dialog.applyWindowPosition()

    }
}
