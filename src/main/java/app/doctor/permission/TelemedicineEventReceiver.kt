/*
 * Receives a telemedicine event once it is ready, or the error that stopped it.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent

interface TelemedicineEventReceiver {
    fun onEvent(event: TelemedicineEvent)
    fun onError(e: Exception)
}
