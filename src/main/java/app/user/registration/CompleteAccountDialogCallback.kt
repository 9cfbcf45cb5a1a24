/*
 * Alert listener that closes the complete-account screen with its exit animation when the dialog
 * is dismissed, whatever the choice.
 */
package app.user.registration

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

class CompleteAccountDialogCallback(
    private val activity: CompleteAccountActivity
) : SimpleAlertDialog.SimpleAlertListener {

    override fun onDismissed(confirmed: Boolean) {
        activity.finishWithAnimation()
    }
}
