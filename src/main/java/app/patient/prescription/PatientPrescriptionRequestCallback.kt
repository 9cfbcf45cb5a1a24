/*
 * Reports a permission request's outcome back to PrescriptionsFragment: each of the three outcomes
 * first calls refreshActivityContent, after the loading the listener showed, then shows a dialog
 * or error only while a base activity is available.
 */
package app.patient.prescription

import app.doctor.permission.PermissionListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

/**
 * Class PatientPrescriptionRequestCallback.
 * Callback to request the permission to give the patient data
* */
class PatientPrescriptionRequestCallback(private val prescriptionFragment: PrescriptionsFragment) : PermissionListener
{
    override fun onPermissionFound(request: RequestPermissionUser)
    {
        prescriptionFragment.refreshActivityContent()
        prescriptionFragment.getBaseActivity()?.let {
            val message = prescriptionFragment.getmActivity().getString(R.string.dialog_request_permission_error_already_exists)
            // An existing active request is shown as an error dialog built from the content text
            // alone.
            it.showErrorDialog(content = message)
        }
    }

    override fun onPermissionCreated(request: RequestPermissionUser)
    {
        prescriptionFragment.refreshActivityContent()
        prescriptionFragment.getBaseActivity()?.let {
            val title = prescriptionFragment.getmActivity().getString(R.string.dialog_success_title)
            val message = prescriptionFragment.getmActivity().getString(R.string.dialog_request_permission_success)
            // The success title and message are also shown through showErrorDialog.
            it.showErrorDialog(title, message)
        }
    }

    override fun onError(e: Exception?)
    {
        prescriptionFragment.refreshActivityContent()
        prescriptionFragment.getBaseActivity()?.let {
            // The exception may be null and is forwarded without a check.
            it.showError(e)
        }
    }

}
