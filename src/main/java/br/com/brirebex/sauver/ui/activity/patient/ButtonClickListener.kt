/*
 * Turns clicks on the exam-order screen's buttons into actions chosen by the integer code given at
 * construction: 0 opens a bottom sheet of procedure models, 1 appends a blank procedure page, and
 * 2 validates the order and opens the confirmation dialog. Each branch works on the patient and
 * the procedure list view held by the activity passed in.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.view.View

import app.dialog.exam.ExamOrderDialog
import app.patient.callbacks.ExamOrderSubmitListener
import app.patient.callbacks.ProcedureSelectListener

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureItem
import br.com.brirebex.sauver.ui.view.exam.ExamProcedureModelsView

import app.ui.base.BaseDialogActivity

import app.exam.dialog.ExamProcedureSelectListener

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A code other than 0, 1 or 2 makes clicks do nothing.
 */
class ButtonClickListener(private val action: Int, private val activity: PatientNewExamOrderActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        when(action) {
            0 -> {
                val selectListener = ProcedureSelectListener(activity)
                BottomSheetDialog(activity, 0).also { modal ->
                    (activity.layoutInflater.inflate(R.layout.dialog_inflate_exam_procedure_models_bottom, null).also {
                        modal.setContentView(it)
                    }).also {
                        // The sheet and the activity-bound select listener are both handed to the
                        // models view's listener, so a picked model can reach the activity and the
                        // open sheet.
                        it.findViewById<ExamProcedureModelsView>(R.id.dialog_exam_procedure_models_bottom_models).onAction =
                            ExamProcedureSelectListener(modal, selectListener)
                    }

                    modal.show()
                }
            }

            1 -> {
                activity.procedureListsView.also { lists ->
                    lists.adapter?.also { adapter ->
                        val item = ExamProcedureItem()
                        // Page numbers are 1-based and follow the current count: with three pages
                        // present, the new one gets number 4.
                        item.pageNumber = (lists.adapter?.allItems()?.size ?: 0) + 1
                        adapter.addItem(item)
                    }
                }
            }

            2 -> {
                var isValid = true

                if (activity.patient != null) {
                    activity.procedureListsView.also { lists ->
                        for ((index, item) in (lists.adapter?.allItems() ?: emptyList<ExamProcedureItem>()).withIndex()) {
                            if ((item?.examProcedures?.size ?: 0) <= 0) {
                                lists.onAction?.onError(UIErrorException(content = String.format(lists.context.getString(R.string.custom_exam_procedure_lists_dialog_alert_page_invalid), index + 1)))
                                isValid = false
                                break
                            }
                        }
                    }
                } else {
                    isValid = false
                    BaseDialogActivity.showError(activity, UIErrorException(content = activity.getString(R.string.patient_new_prescription_dialog_alert_user)))
                }

                if (isValid) {
                    ExamOrderDialog().also { dialog ->
                        dialog.callback = ExamOrderSubmitListener(activity)
                        dialog.content = activity.getString(R.string.dialog_exam_order_create_content)
                        dialog.confirmText = activity.getString(R.string.dialog_create)
                        dialog.cancelText = activity.getString(R.string.dialog_negative_cancel)
                        dialog.initDialog(activity, activity.getString(R.string.dialog_exam_order_create_title), dialog)
                    }
                }
            }
        }
    }
}
