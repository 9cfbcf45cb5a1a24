package app.ui.callback

import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.ui.activity.SplashActivity

class SplashCallback(private val activity: SplashActivity) : AlertDialog.AlertListener {

    override fun onDismissed(confirmed: Boolean) {
        // The dialog reports whether try-again was pressed; exit is left to onCancel, so only a
        // confirmed dismissal continues the splash flow.
        if (!confirmed) {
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
