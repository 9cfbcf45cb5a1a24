/*
 * After the in-use alert is dismissed, moves focus to the CPF field when focusCpf is true,
 * otherwise to the email field, so the user can correct it.
 */
package app.user.registration

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

/**
 * Handles focus switching when email/CPF is already in use.
 */
class CompleteAccountFocusCallback(
    private val activity: CompleteAccountActivity,
    private val focusCpf: Boolean
) : SimpleAlertDialog.SimpleAlertListener {

    override fun onDismissed(confirmed: Boolean) {
        if (focusCpf) {
            activity.cpfField.requestFocus()
        } else {
            activity.emailField.requestFocus()
        }
    }
}
