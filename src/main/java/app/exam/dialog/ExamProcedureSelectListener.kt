/*
 * Closes the procedure picker when a model is chosen and passes that model to the
 * ProcedureListener, while ignoring the error and status callbacks of ModelAction.
 */
package app.exam.dialog

import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.view.exam.ExamProcedureModelsView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExamProcedureSelectListener(private val dialog: BottomSheetDialog,
                                           private val listener: ProcedureListener)
    : ExamProcedureModelsView.ModelAction {

    override fun onError(e: Exception) = Unit

    override fun onLocalDescriptionSet() = Unit

    override fun onOfferRegistered() = Unit

    override fun onModelSelected(model: ExamProcedureModel) {
        // Uses dismiss, not hide, so the dialog is removed rather than kept for reuse.
        dialog.dismiss()
        listener.onProcedureSelected(model)
    }
}
