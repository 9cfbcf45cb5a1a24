/*
 * Task callback that, on success, dismisses whatever dialog the on-call activity is showing and
 * returns true. Errors are ignored.
 */
package app.telemedicine.oncall

import app.util.AndroidUtils
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine

/**
 * Dismisses the activity's current dialog, if any.
 */
class TelemedicineStopHandler(
    private val activity: TelemedicineOnCallActivityTelemedicine
) : AndroidUtils.TaskCallback {

    override fun onSuccess(): Boolean {
        // Does nothing when no dialog is open.
        activity.currentDialog?.dismissDialog()
        return true
    }

    override fun onError(e: Exception) {
        // No-op
    }
}
