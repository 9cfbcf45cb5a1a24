package app.exam.dialog

import app.preference.manager.adapter.AdapterItemView
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Folder-list callbacks for moving one exam. The listener may be null, and every call on it is
 * skipped then.
 */
class ExamFolderActionListener(private val dialog: BottomSheetDialog,
                                        private val exam: Exam,
                                        private val listener: CallListener?)
            : AdapterItemView {
    override fun setEmpty(empty: Boolean) {

    }

    override fun openExam(item: Any?, params: Int?) {
        // The item must be an ExamFolder or the cast throws. The exam is saved with true into this
        // folder after the sheet hides.
        val folder = item as ExamFolder
        dialog.hide()
        listener?.onLocalDescriptionSet()
        folder.saveExamInOrOutFolder(exam, true, ExamFolderCallback(listener))
    }

    override fun runExamAction(item: Any?, params: Int?) {
        val folder = item as ExamFolder
    }
}
