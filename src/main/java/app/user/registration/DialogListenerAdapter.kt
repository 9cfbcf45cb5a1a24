package app.user.registration

import app.dialog.alert.AlertDialog
import app.observers.SyncFlagEvent

/**
 * Publishes a sync flag event when the dialog is cancelled.
 */
class DialogListenerAdapter : AlertDialog.AlertListener {

    override fun onConfirm() {
        // No operation required on confirm
    }

    /**
     * Only cancel publishes. Confirm and dismiss do nothing, so true is sent only on cancel.
     */
    override fun onCancel() {
        SyncFlagEvent
            .getInstance()
            .publish(true)
    }

    override fun onDismissed(confirmed: Boolean) {
        // No operation required on dismiss
    }
}
