/*
 * Receives a prescription loaded for a user, or the error from loading it, with the user passed in
 * both cases.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User

interface PrescriptionResultListener {
    fun onPrescriptionReceived(user: User?, prescription: Prescription?)
    fun onPrescriptionError(user: User?, e: Exception?)
}
