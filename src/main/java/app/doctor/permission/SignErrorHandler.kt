/*
 * Handles the response of a prescription sign request. Success reloads the prescription and
 * continues through PrescriptionFetchCallback. An error response reaches signer as a
 * UIErrorException with the server message, or an empty string if there is none. It also clears
 * the user's signature session for two error codes before reporting.
 */
package app.doctor.permission

import app.functions.response.PrescriptionSignCallback
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse

class SignErrorHandler(
    private val user: User,
    private val prescription: Prescription,
    private val signer: PrescriptionResultListener
) : PrescriptionSignCallback {
    override fun onResponse(response: PrescriptionSignResponse?) {
        if (response!!.isSuccess) {
            prescription.get(PrescriptionFetchCallback(user, signer))
        } else {
            var errorUser = user

            // These errors end the user's signature session.
            if ("signUserNotFound" == response.errorCode || "requireOtp" == response.errorCode) {
                // With no signatureSession, nothing changes locally, but the field update is still
                // issued.
                errorUser.signatureSession?.apply {
                    expiration = null
                    status = "OFF-SESSION"
                }
                errorUser.updateFieldValue(arrayOf("signatureSession"))
            }

            // errorUser is the same object as user, so signer sees the changed session.
            signer.onPrescriptionError(
                errorUser,
                UIErrorException(content = response.message ?: "")
            )
        }
    }

    override fun onError(exception: Exception?) {
        signer.onPrescriptionError(user, exception)
    }
}
