/*
 * Receives the exam fetched for a history entry. Both outcomes first call onOfferRegistered on the
 * view's listener; success then opens the exam content only if it was found, and failure forwards
 * the exception.
 */
package app.ui.healthdata

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import br.com.brirebex.sauver.ui.view.healthdata.HealthDataHistoryInformationView

class HealthDataHistoryExamCallback(val view: HealthDataHistoryInformationView) : ItemCallback<Exam> {

    override fun onSuccess(model: Exam) {
        val exam : Exam = model as Exam
        this.view.onAction?.onOfferRegistered()

        if (exam.wasFound)
            ExamsView.showExamContent(this.view.context, exam)
    }

    override fun onError(e: Exception) {
        this.view.onAction?.onOfferRegistered()
        this.view.onAction?.onError(e)
    }
}
