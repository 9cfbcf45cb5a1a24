/*
 * Reacts to the single-choice category dialog. Confirming stores the chosen category on the
 * activity and writes its name into the exam field. Dismissing moves focus back to the form body.
 */
package app.exam

import app.dialog.SingleChoiceDialog
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class ExamCategoryPickerCallback(private val activity: CreateExamActivity) :
    SingleChoiceDialog.SingleChoiceCallback<ExamCategory> {

    override fun onConfirm(item: ExamCategory, i: Int) {
        activity.category = item
        activity.eteExam.setText(item.name.value)
    }

    override fun onCancel() {
        // no-op
    }

    override fun onDismiss() {
        activity.lnlBody.requestFocus()
    }
}
