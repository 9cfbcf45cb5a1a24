package app.user.registration

import app.dialog.alert.AlertDialog
import app.observers.SyncFlagEvent

/**
 * Publishes a sync flag event when the logout is confirmed.
 */
class DialogListenerAdapter : AlertDialog.AlertListener {

    /**
     * Only confirm (log out) publishes. Cancel and dismiss do nothing, so true is sent only on
     * confirm.
     */
    override fun onConfirm() {
        SyncFlagEvent
            .getInstance()
            .publish(true)
    }

    override fun onCancel() {
        // No operation required on cancel
    }

    override fun onDismissed(confirmed: Boolean) {
        // No operation required on dismiss
    }
}
