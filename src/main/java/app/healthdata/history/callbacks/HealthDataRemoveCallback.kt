/*
 * Handles the server reply to a health-data removal. Success clears the waiting dialog, publishes
 * the change flag and shows a success alert. Dismissing that alert closes the history screen.
 * Failure clears the waiting dialog and shows the exception.
 */
package app.healthdata.history.callbacks

import app.dialog.alert.SimpleAlertDialog
import app.functions.response.ResponseDefaultCallback
import app.observers.HealthDataChangedFlag
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault
import br.com.brirebex.sauver.ui.activity.healthdata.HealthDataHistoryActivity

class HealthDataRemoveCallback(private val activity: HealthDataHistoryActivity) : ResponseDefaultCallback {
    override fun onResponse(rd: ResponseDefault) {
        activity.dismissWaitingDialog()
        // The home health-data cards observe HealthDataChangedFlag and reload.
        HealthDataChangedFlag.getInstance().publish(true)
        val dialog = SimpleAlertDialog()
        val title = activity.getString(R.string.health_data_history_dialog_success_title)
        val content = activity.getString(R.string.health_data_history_dialog_success_content)
        // HealthDataSuccessListener finishes the activity on any dismissal, so the screen closes
        // once the user has seen that the removal succeeded.
        dialog.create(activity, title, content, listener = HealthDataSuccessListener(activity))
    }

    override fun onError(e: Exception) {
        activity.dismissWaitingDialog()
        activity.showError(e)
    }


}
