/*
 * Runs when the permission-request alert is dismissed by its action. It looks up an active request
 * between the patient and the doctor. PermissionQueryCallback gets that lookup result together
 * with a CreatePermissionAction, and both report to one PermissionRequestCallback, which clears
 * the waiting dialog.
 */
package app.patient.callbacks

import app.dialog.alert.AlertDialog
import app.doctor.permission.CreatePermissionAction
import app.doctor.permission.PermissionQueryCallback
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.activity.patient.PatientActivity

class PatientPermissionConfirmListener(private val activity: PatientActivity) : AlertDialog.AlertListener {

    override fun onConfirm() {
        // ignored
    }

    override fun onDismissed(isAction: Boolean) {
        // A dismissal without the action sends no request and shows no waiting dialog.
        if (!isAction) return
        activity.showWaitingDialog()

        val patient = activity.patient
        val doctor = activity.doctor
        val callback = PermissionRequestCallback(activity)
        val action = CreatePermissionAction(doctor, patient, callback)
        val queryCallback = PermissionQueryCallback(callback, action)

        RequestPermissionUser().requestActiveByUserAndDoctor(patient, doctor, queryCallback)
    }

    override fun onCancel() {
        // ignored
    }
}
