/*
 * Handles the request-permission dialog for PrescriptionsFragment: a positive dismissal shows
 * loading and queries for an active request between patient and doctor, with outcomes reported to
 * PatientPrescriptionRequestCallback.
 */
package app.patient.prescription

import app.dialog.alert.AlertDialog
import app.doctor.permission.CreatePermissionAction
import app.doctor.permission.PermissionQueryCallback
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

/**
 * Class PatientPrescriptionPermissionListener.
 * Action listener to request the permission to give the patient data
 * */
class PatientPrescriptionPermissionListener(private val prescriptionFragment: PrescriptionsFragment) : AlertDialog.AlertListener
{
    override fun onDismissed(alertOK: Boolean)
    {
        // A negative dismissal does nothing, and onConfirm and onCancel are empty, so only this
        // path starts a request.
        if (alertOK)
        {
            prescriptionFragment.showLoading()
            val patient = prescriptionFragment.patient
            val doctor = prescriptionFragment.doctor

            val requestCallback = PatientPrescriptionRequestCallback(prescriptionFragment)
            val action = CreatePermissionAction(doctor, patient, requestCallback)
            // One callback instance serves both CreatePermissionAction and the query wrapper
            // around it.
            val requestCallbackFire = PermissionQueryCallback(requestCallback, action)
            val requestTask = RequestPermissionUser()
            requestTask.requestActiveByUserAndDoctor(patient, doctor, requestCallbackFire)

        }
    }

    override fun onConfirm() {

    }

    override fun onCancel() {

    }
}
