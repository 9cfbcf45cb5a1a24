/*
 * Passes the result of a folder deletion to the view's optional onAction listener. Errors go to
 * onError and success goes to onOfferRegistered; if onAction is null, both are dropped.
 */
package exam.folder.callback

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.exam.folder.ExamsAndFoldersView

class ExamFolderDeleteCallback(private val view: ExamsAndFoldersView) : ItemCallback<FirestoreModel<*>> {

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
    }

    override fun onSuccess(t: FirestoreModel<*>?) {
        val folder = t as ExamFolder?
        view.onAction?.onOfferRegistered()
    }

}
