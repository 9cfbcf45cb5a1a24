/*
 * Completes the exam save. Either way it hides progress first. Failure shows the error, while
 * success posts the success alert to the UI thread.
 */
package app.exam

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class ExamSaveCallback(private val activity: CreateExamActivity): ItemCallback<FirestoreModel<*>> {
    override fun onError(e: Exception) {
        activity.hideProgress()
        activity.showError(e)
    }

    override fun onSuccess(model: FirestoreModel<*>) {
        val exam = model as Exam

        activity.hideProgress()
        activity.runOnUiThread(ExamCreatedRunnable(activity))
    }
}
