/*
 * Declares success and failure callbacks; each one receives the affected prescription.
 */
package app.prescription.sign

import br.com.brirebex.sauver.model.firebase.firestore.Prescription

interface PrescriptionCallback {
    fun onSuccess(prescription: Prescription)
    fun onFailure(prescription: Prescription)
}
