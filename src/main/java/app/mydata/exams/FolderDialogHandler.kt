/*
 * Handles the create-folder dialog. On confirm it shows loading, builds an ExamFolder with the
 * entered name and calls createFolder with a FolderCreateCallback for the fragment, which hides
 * loading later; cancel and dismiss do nothing.
 */
package app.mydata.exams

import app.dialog.exam.ExamFolderDialog
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder

class FolderDialogHandler(private val fragment: MyDataExamsFragment) : ExamFolderDialog.ExamFolderCallback {
    override fun onConfirm(name: String) {
        with(fragment) {
            showLoading()
            ExamFolder().apply {
                this.name = name
                createFolder(FolderCreateCallback(this@with))
            }
        }
    }

    override fun onCancel() {}

    override fun onDismissed(dismissed: Boolean) {}

}
