/*
 * Deletes one Exam and reports progress through an optional CallListener. onLocalDescriptionSet
 * fires before the request, and onOfferRegistered fires when it finishes either way. After that,
 * either the success dialog is shown or onError receives the exception.
 */
package app.ui.adapter

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.Exam

class DeleteExamAction(private val callback: CallListener?,
                       private val exam: Exam,
                       private val onDeleted: DeleteSuccessDialogAction): () -> Unit {

    fun deleteExam() {
        callback?.onLocalDescriptionSet()
        exam.delete(onCompletion = object : ItemCallback<FirestoreModel<*>> {
            override fun onSuccess(item: FirestoreModel<*>) {
                // Throws ClassCastException if the completed item is not an Exam, before any
                // listener call.
                item as Exam
                callback?.onOfferRegistered()
                onDeleted.showDeleteSuccessDialog()
            }

            override fun onError(e: Exception) {
                callback?.onOfferRegistered()
                callback?.onError(e)
            }

        })
    }

    override fun invoke() {
        deleteExam()
    }

}
