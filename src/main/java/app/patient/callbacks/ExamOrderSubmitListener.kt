/*
 * Builds an ExamOrder from the new-exam-order screen's state once the user confirms a name, then
 * saves it. The waiting dialog shown here is cleared by ExamOrderSaveCallback, which handles the
 * save result.
 */
package app.patient.callbacks

import app.dialog.exam.ExamOrderDialog.ExamOrderCallback
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity

class ExamOrderSubmitListener(private val activity: PatientNewExamOrderActivity) : ExamOrderCallback {
    override fun onConfirm(name: String) {
        activity.orderName = name
        activity.showWaitingDialog()
        val order = ExamOrder()
        // A doctor must already be set; a null doctor throws here after the waiting dialog is
        // showing.
        order.doctor = Doctor(activity.doctor!!)
        // Without a patient, an empty User is stored and userId becomes an empty string.
        order.patient = Patient(activity.patient ?: User())
        order.userId = activity.patient?.id ?: ""
        order.doctorId = order.doctor.key
        // The count includes null adapter items while pages drops them, e.g. three items with one
        // null give numbersOfPage 3 and two pages.
        order.numbersOfPage = activity.procedureListsView.adapter?.getItems()?.size ?: 0
        order.pages = activity.procedureListsView.adapter?.getItems()?.filterNotNull() ?: ArrayList()
        order.templateId = activity.templateId
        order.name = activity.orderName
        order.save(onCompletion = ExamOrderSaveCallback(activity))
    }

    override fun onCancel() {
    }

    override fun onDismissed(isAction: Boolean) {
    }
}
