/*
 * Removes the history screen's health-data record when the alert's cancel action fires. It calls
 * the exams-removeUserHealthData function with the record's item id, and HealthDataRemoveCallback
 * gets the reply.
 */
package app.healthdata.history.callbacks

import app.dialog.alert.AlertDialog
import app.functions.call.FunctionCaller
import app.functions.response.FunctionRequest
import app.functions.response.ResponseDefaultForwarder
import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault
import br.com.brirebex.sauver.ui.activity.healthdata.HealthDataHistoryActivity

class HealthDataRemoveListener(private val activity: HealthDataHistoryActivity) : AlertDialog.AlertListener {
    override fun onConfirm() {
    }

    /**
     * Removal is bound to cancel, not confirm, and the confirm and dismiss handlers do nothing.
     */
    override fun onCancel() {
        // With no loaded history or no item id, this returns before the waiting dialog appears, so
        // nothing is left to dismiss.
        val healthDataHistory = activity.healthDataHistory ?: return
        val itemId = healthDataHistory.itemId ?: return
        activity.showWaitingDialog()
        val callback = HealthDataRemoveCallback(activity)
        FunctionCaller(ResponseDefault::class.java)
            .callFunction(
                "exams-removeUserHealthData",
                FunctionRequest(itemId),
                ResponseDefaultForwarder(callback)
            )

    }

    override fun onDismissed(isAction: Boolean) {
    }
}
