/*
 * Receives the exam procedure model chosen in the procedure picker.
 */
package app.exam.dialog

import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel

interface ProcedureListener {

    fun onProcedureSelected(model: ExamProcedureModel)
}
