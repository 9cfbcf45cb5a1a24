/*
 * Relays the outcome of a folder save to an optional CallListener: errors go to onError and
 * success goes to onOfferRegistered.
 */
package app.exam.dialog

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder

class ExamFolderCallback(private val listener: CallListener?) : ItemCallback<FirestoreModel<*>> {

    override fun onError(e: Exception) {
        listener?.onError(e)
    }

    override fun onSuccess(result: FirestoreModel<*>) {
        // A success result that is not an ExamFolder throws here.
        val folder = result as ExamFolder
        listener?.onOfferRegistered()
    }
}
