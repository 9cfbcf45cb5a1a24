/*
 * Responds to an alert dialog about one exam folder. Only cancel does anything: it notifies the
 * view's onAction, then deletes the folder and sends the result to ExamFolderDeleteCallback.
 */
package exam.folder.callback

import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.exam.folder.ExamsAndFoldersView

class ExamFolderConfirmListener(private val view: ExamsAndFoldersView, private val folder: ExamFolder) : AlertDialog.AlertListener {

    override fun onConfirm() {}

    override fun onCancel() {
        view.onAction?.onLocalDescriptionSet()
        folder.delete(onCompletion = ExamFolderDeleteCallback(view))
    }

    override fun onDismissed(wasCancelled: Boolean) {}

}
