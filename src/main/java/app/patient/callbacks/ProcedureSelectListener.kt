/*
 * When a procedure template is chosen, stores its template id on the new-exam-order screen and
 * fills the procedure list with the template's pages.
 */
package app.patient.callbacks

import app.exam.dialog.ProcedureListener
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity

class ProcedureSelectListener(private val activity: PatientNewExamOrderActivity) : ProcedureListener {
    override fun onProcedureSelected(model: ExamProcedureModel) {
        activity.templateId = model.templateId
        val procedure = activity.procedureListsView
        // An empty page list leaves the current items in place, even though the template id has
        // already changed.
        if (model.pages.size > 0) procedure.showItems(model.pages)
    }

}
