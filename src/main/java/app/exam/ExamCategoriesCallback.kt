/*
 * Receives the exam categories for the exam-creation screen, hides progress and stores the list on
 * the activity. It opens the exam picker only when at least one category exists; otherwise it
 * moves focus to the form body.
 */
package app.exam

import app.data.callbacks.ListCallback
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class ExamCategoriesCallback(private val activity: CreateExamActivity): ListCallback<ExamCategory> {
    override fun onError(e: Exception) {
        activity.hideProgress()
        activity.showError(e)
    }

    override fun onSuccess(list: List<ExamCategory>) {
        activity.hideProgress()
        activity.categories = list
        if (list.isNotEmpty()) {
            CreateExamActivity.pickExam(activity)

        } else {
            activity.lnlBody.requestFocus()
        }
    }
}
