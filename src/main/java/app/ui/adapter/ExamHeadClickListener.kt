/*
 * Click listener for an exam header that opens that exam's content through
 * ExamsView.showExamContent, using the header's context and isMutableAction = true.
 */
package app.ui.adapter

import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.view.exam.ExamHeadView
import br.com.brirebex.sauver.ui.view.exam.ExamsView

class ExamHeadClickListener(private val head: ExamHeadView,
                            private val exam: Exam) : View.OnClickListener {

    override fun onClick(v: View?) {
        ExamsView.showExamContent(context = head.context, exam = exam, isMutableAction = true)
    }
}
