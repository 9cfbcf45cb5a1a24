/*
 * Extends CallListener with onSigned, which receives the User once signing succeeds.
 */
package app.prescription.sign

import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.User

interface SignResultListener: CallListener {
    fun onSigned(data: User)
}
