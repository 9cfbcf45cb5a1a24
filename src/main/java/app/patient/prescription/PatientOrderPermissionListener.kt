/*
 * Handles the request-permission dialog for PatientDetailFragment: a positive dismissal shows
 * loading and queries for an active request between patient and doctor, with outcomes reported to
 * PatientOrderRequestCallback.
 */
package app.patient.prescription

import app.dialog.alert.AlertDialog
import app.doctor.permission.CreatePermissionAction
import app.doctor.permission.PermissionQueryCallback
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

/**
 * Class PatientOrderPermissionListener.
 * Action listener to request the permission to give the patient data
 * */
class PatientOrderPermissionListener(
    private val order: PatientDetailFragment
) : AlertDialog.AlertListener
{
    override fun onDismissed(alertOK: Boolean) {
        if (alertOK) {
            order.showLoading()
            // Patient and doctor are read from the fragment at dismissal time, so both must be
            // initialized by then.
            val patient = order.patient
            val doctor = order.doctor

            val requestCallback = PatientOrderRequestCallback(order)
            val action = CreatePermissionAction(doctor, patient, requestCallback)
            // The same callback goes to CreatePermissionAction and to the query wrapper, so the
            // fragment hears whichever outcome either reports.
            val requestCallbackFire = PermissionQueryCallback(requestCallback, action)
            val requestTask = RequestPermissionUser()
            requestTask.requestActiveByUserAndDoctor(patient, doctor, requestCallbackFire)

        }
    }

    override fun onCancel() {

    }

    override fun onConfirm() {

    }
}
