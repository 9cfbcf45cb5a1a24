/*
 * Closes the password recovery screen with its exit animation once the success dialog is
 * dismissed, whether or not it was accepted.
 */
package login.callbacks

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.ui.activity.user.login.RecoverPasswordActivity

class RecoverPasswordDialogListener(private val activity: RecoverPasswordActivity): SimpleAlertDialog.SimpleAlertListener {

    override fun onDismissed(accept: Boolean) {
        activity.finishWithAnimation()
    }
}
