/*
 * Closes the health-data history screen with its exit animation whenever the removal success alert
 * is dismissed, whatever caused the dismissal.
 */
package app.healthdata.history.callbacks

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.ui.activity.healthdata.HealthDataHistoryActivity

class HealthDataSuccessListener(private val activity: HealthDataHistoryActivity) : SimpleAlertDialog.SimpleAlertListener {
    override fun onDismissed(isAction: Boolean) {
        activity.finishWithAnimation()
    }
}
