/*
 * Reacts to a folder picked from a list adapter. A click hides the sheet, signals
 * onLocalDescriptionSet and saves the exam into the clicked folder, and ExamFolderCallback
 * forwards the results.
 */
package app.exam.dialog

import app.preference.manager.listener.AdapterItemView
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExamFolderActionListener(private val dialog: BottomSheetDialog,
                                        private val exam: Exam,
                                        private val listener: CallListener?)
            : AdapterItemView<ExamFolder> {
    override fun onEmptyChanged(empty: Boolean) {

    }

    override fun onItemClick(item: ExamFolder, params: Int?) {
        val folder = item as ExamFolder
        dialog.hide()
        listener?.onLocalDescriptionSet()
        // The true flag marks a save into the chosen folder, in contrast to the false used by
        // BackToRootClickListener.
        folder.saveExamInOrOutFolder(exam, true, ExamFolderCallback(listener))
    }

    override fun onItemLongClick(item: ExamFolder, params: Int?) {
        val folder = item as ExamFolder
    }
}
