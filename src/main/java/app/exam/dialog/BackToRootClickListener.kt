/*
 * Handles a tap that takes an exam back out of its folder. It hides the sheet, tells the listener
 * that work has started, and saves the exam through a newly built ExamFolder.
 */
package app.exam.dialog

import android.view.View
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import com.google.android.material.bottomsheet.BottomSheetDialog

class BackToRootClickListener(private val dialog: BottomSheetDialog,
                                     private val exam: Exam,
                                     private val listener: CallListener?)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.hide()
        val folder = ExamFolder()
        listener?.onLocalDescriptionSet()
        // Passes false here, while ExamFolderActionListener passes true with the folder the user
        // clicked.
        folder.saveExamInOrOutFolder(exam, false, ExamFolderCallback(listener))
    }
}
