/*
 * Handles a tap on an exam entry by hiding the bottom sheet and handing the exam to
 * ExamsView.handleExamAction, which receives the optional CallListener as actionListener so the
 * caller can be told the results.
 */
package app.exam.dialog

import android.content.Context
import android.view.View
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExamClickListener(private val dialog: BottomSheetDialog,
                        private val context: Context,
                        private val exam: Exam,
                        private val listener: CallListener?)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.hide()
        ExamsView.handleExamAction(context, exam, actionListener = listener)
    }
}
