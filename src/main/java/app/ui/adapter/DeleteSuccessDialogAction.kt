/*
 * Shows a SimpleAlertDialog telling the user that an exam was deleted. DeleteExamAction calls it
 * after a successful delete, and invoke lets it run as () -> Unit.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Context
import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R

class DeleteSuccessDialogAction(private val context: Context?): () -> Unit {

    fun showDeleteSuccessDialog() {
        // Throws if context is null or not an Activity; the cast also smart-casts context for the
        // getString calls.
        SimpleAlertDialog().apply { create(context as Activity,
                                           title   = context.getString(R.string.dialog_exam_dialog_delete_success_title),
                                           content = context.getString(R.string.dialog_exam_dialog_delete_success_content)) }
    }

    override fun invoke() {
        showDeleteSuccessDialog()
    }

}
