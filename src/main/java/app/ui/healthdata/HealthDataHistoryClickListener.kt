/*
 * On click, reads the history entry at the view's dataPosition; if it exists and has an exam id,
 * calls onLocalDescriptionSet and fetches that exam, handing the result to
 * HealthDataHistoryExamCallback.
 */
package app.ui.healthdata

import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.view.healthdata.HealthDataHistoryInformationView

class HealthDataHistoryClickListener(val view: HealthDataHistoryInformationView) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.view.getDataAt(view.dataPosition)?.let { historyData ->
            historyData.examId?.let { examId ->
                this.view.onAction?.onLocalDescriptionSet()
                Exam(examId).get(HealthDataHistoryExamCallback(this.view))
            }
        }
    }
}
