/*
 * Reports the outcome of a patient permission request, clearing the waiting dialog first on every
 * path. An existing request gives an error dialog, a new request gives a success message, and a
 * failure shows the exception.
 */
package app.patient.callbacks

import app.doctor.permission.PermissionListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.activity.patient.PatientActivity

class PermissionRequestCallback(private val activity: PatientActivity) : PermissionListener {
    override fun onPermissionFound(user: RequestPermissionUser) {
        activity.dismissWaitingDialog()
        val message = activity.getString(R.string.dialog_request_permission_error_already_exists)
        activity.showErrorDialog(content = message)
    }

    override fun onPermissionCreated(user: RequestPermissionUser) {
        activity.dismissWaitingDialog()
        val title = activity.getString(R.string.dialog_success_title)
        val message = activity.getString(R.string.dialog_request_permission_success)
        // The success message goes through showErrorDialog, with the success string passed as the
        // title.
        activity.showErrorDialog(title, message)
    }

    /**
     * The exception parameter is nullable here and is passed to showError as it is.
     */
    override fun onError(e: Exception?) {
        activity.dismissWaitingDialog()
        activity.showError(e)
    }
}
