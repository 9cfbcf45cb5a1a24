/*
 * Wraps a delete-confirmation alert as a no-argument function, so a caller can hold it as () ->
 * Unit and run it later. Running it shows an AlertDialog with the exam-delete title and text, and
 * the dialog listener's onCancel callback hands off to the DeleteExamAction.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Context
import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.R

class DeleteConfirmDialogAction(private val context: Context?,
                                private val deleteAction: DeleteExamAction): () -> Unit {

    fun showDeleteConfirmDialog() {
        // The cast throws if context is null or not an Activity. Once it succeeds, context is
        // smart-cast, so the getString calls below resolve on that Activity.
        AlertDialog().apply { show(activity = context as Activity,
            title   = context.getString(R.string.dialog_exam_dialog_delete_title),
            content = context.getString(R.string.dialog_exam_dialog_delete_content),
            callback = object : AlertDialog.AlertListener {
                override fun onCancel() {
                    deleteAction.deleteExam()
                }
                override fun onConfirm() {}
                override fun onDismissed(confirmed: Boolean) {}
            }) }
            .applyWindowPosition()
    }

    override fun invoke() {
        showDeleteConfirmDialog()
    }

}
