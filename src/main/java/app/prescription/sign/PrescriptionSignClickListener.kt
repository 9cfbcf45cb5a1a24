/*
 * Starts the server-side signature when its view is clicked. The user is wrapped in
 * PrescriptionRevokeTokenData and sent to the "prescriptions-processSignature" function. The reply
 * goes through PrescriptionSignForwarder into a PrescriptionSignHandler built around a local
 * UserSignatureListener. That listener maps success to onSigned and failure to onError, and calls
 * onOfferRegistered before either. The sheet closes right after the call is issued, so results
 * arrive only through these callbacks.
 */
package app.prescription.sign

import android.view.View
import app.doctor.permission.PrescriptionSignHandler
import app.doctor.permission.UserSignatureListener
import app.functions.call.FunctionCaller
import app.functions.response.PrescriptionSignForwarder
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse
import br.com.brirebex.sauver.model.firebase.oncall.data.PrescriptionRevokeTokenData
import com.google.android.material.bottomsheet.BottomSheetDialog

class PrescriptionSignClickListener(
    private val listener: SignResultListener,
    private val user: User,
    private val dialog: BottomSheetDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        listener.onLocalDescriptionSet()

        val signUrl = user
        val signListener = object : UserSignatureListener {
            override fun onUserSaved(data: User) {
                listener.onOfferRegistered()
                listener.onSigned(data)
            }

            override fun onError(exception: Exception?) {
                listener.onOfferRegistered()
                // A null exception is replaced by a bare Exception so onError never receives null.
                listener.onError(exception ?: Exception())
            }
        }
        val signHandler = PrescriptionSignHandler(signUrl, signListener)

        val signUrlData = PrescriptionRevokeTokenData(signUrl)

        FunctionCaller(PrescriptionSignResponse::class.java).callFunction(
            "prescriptions-processSignature",
            signUrlData,
            PrescriptionSignForwarder(signHandler)
        )
        // The dismissal does not wait for the function result, so the result is handled after the
        // sheet is already gone.
        dialog.dismiss()
    }
}
