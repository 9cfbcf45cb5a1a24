package app.user.registration

import app.dialog.SingleChoiceDialog
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

/**
 * Handles the selection event for the gender dialog.
 */
class GenderPickerListener(
    private val activity: CompleteAccountActivity
) : SingleChoiceDialog.SingleChoiceCallback<String> {

    override fun onConfirm(item: String, index: Int) {
        // Items must be Strings, or this throws ClassCastException.
        val gender = item as String
        // Index and text are stored together so they stay in step.
        activity.genderIndex = index
        activity.gender = gender
        activity.genderField.setText(gender)
    }

    override fun onDismiss() {
        activity.rootLayout.requestFocus()
    }

    /**
     * Cancel leaves the previous gender and index unchanged.
     */
    override fun onCancel() {
        // No action needed on cancel
    }
}
