/*
 * Handles the result of creating an exam folder. Both outcomes hide the fragment's loading
 * indicator; on failure the error is also shown through baseActivity when that is not null.
 */
package app.mydata.exams

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder

class FolderCreateCallback(private val fragment: MyDataExamsFragment) : ItemCallback<FirestoreModel<*>> {
    override fun onSuccess(item: FirestoreModel<*>) {
        val folder = item as ExamFolder
        with(fragment) {
            hideLoading()
        }
    }

    override fun onError(e: Exception) {
        with(fragment) {
            hideLoading()
            baseActivity?.showError(e)
        }
    }

}
