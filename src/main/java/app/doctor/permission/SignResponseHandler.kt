/*
 * Turns a prescription sign response into signer events. Success reloads the prescription and
 * continues through PrescriptionFetchCallback. An error response becomes a UIErrorException
 * carrying the server message, or an empty string if there is none. A failed call passes its
 * exception on with the unchanged user.
 */
package app.doctor.permission

import app.functions.response.PrescriptionSignCallback
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse

class SignResponseHandler(
    private val user: User,
    private val prescription: Prescription,
    private val signer: PrescriptionResultListener
) : PrescriptionSignCallback {

    override fun onResponse(response: PrescriptionSignResponse?) {
        if (response!!.isSuccess)
            prescription.get(PrescriptionFetchCallback(user, signer))
        else
            signer.onPrescriptionError(
                user,
                UIErrorException(content = response.message ?: "")
            )
    }

    override fun onError(exception: Exception?) {
        signer.onPrescriptionError(user, exception)
    }
}
