/*
 * Reports a permission request's outcome back to PatientDetailFragment: each of the three outcomes
 * calls refreshActivityContent first, after the loading the listener showed, then shows a dialog
 * or error only when a base activity is present.
 */
package app.patient.prescription

import app.doctor.permission.PermissionListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

/**
 * Class PatientOrderRequestCallback.
 * Callback to request the permission to give the patient data
* */
class PatientOrderRequestCallback(
    private val order: PatientDetailFragment
) : PermissionListener
{
    override fun onPermissionFound(request: RequestPermissionUser)
    {
        order.refreshActivityContent()
        order.getBaseActivity()?.let {
            // An already existing request is shown as an error dialog with only the content text
            // and no title argument.
            val message = order.getmActivity().getString(R.string.dialog_request_permission_error_already_exists)
            it.showErrorDialog(content = message)
        }
    }

    override fun onPermissionCreated(request: RequestPermissionUser)
    {
        order.refreshActivityContent()
        order.getBaseActivity()?.let {
            val title = order.getmActivity().getString(R.string.dialog_success_title)
            val message = order.getmActivity().getString(R.string.dialog_request_permission_success)
            // The success text also goes through showErrorDialog, this time with the success
            // title.
            it.showErrorDialog(title, message)
        }
    }

    override fun onError(e: Exception?)
    {
        order.refreshActivityContent()
        order.getBaseActivity()?.let {
            // The exception may be null and is passed through as it is.
            it.showError(e)
        }
    }

}
