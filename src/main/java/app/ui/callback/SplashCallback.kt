/*
 * Forwards the splash alert's outcome: a dismissal that was not a cancel continues through
 * SplashActivity.onAlertDismissed, a cancel goes to onAlertCancelled, and confirm does nothing.
 */
package app.ui.callback

import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.ui.activity.SplashActivity

class SplashCallback(private val activity: SplashActivity) : AlertDialog.AlertListener {

    override fun onDismissed(cancelled: Boolean) {
        if (cancelled) {
            return
        }
        SplashActivity.onAlertDismissed(activity)
    }

    override fun onCancel() {
        activity.onAlertCancelled()
    }

    override fun onConfirm() {
    }
}
