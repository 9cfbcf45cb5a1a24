/*
 * Handles the confirm tap on the signing sheet. It validates the form fields in the container,
 * closes the sheet, and sends a signing request built from the prescription, user, doctor slot and
 * entered token. The reply reaches an inline PrescriptionResultListener through
 * SignResponseHandler and PrescriptionSignForwarder. That listener passes both outcomes on to the
 * dialog's SignDialogListener and calls onOfferRegistered first in each case.
 */
package app.prescription.sign

import android.view.View
import android.widget.LinearLayout
import app.doctor.permission.PrescriptionResultListener
import app.doctor.permission.SignResponseHandler
import app.functions.call.FunctionCaller
import app.functions.response.PrescriptionSignForwarder
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse
import br.com.brirebex.sauver.model.firebase.oncall.data.PrescriptionOffSessionData
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.android.material.bottomsheet.BottomSheetDialog

class SignClickListener(private val container: LinearLayout, private val dialog: BottomSheetDialog,
        private val listener: PrescriptionSignDialog.SignDialogListener, private val prescription: Prescription, private val user: User,
        private val doctorSlot: UserSignatureData.DoctorSlot, private val tokenView: EditTextEasyView) : View.OnClickListener {

    override fun onClick(v: View) {

        // When any field fails validation the sheet stays open and no request is sent.
        if (!EditTextEasyView.validateFields(container, false)) return

        dialog.dismiss()
        // Notifies the caller before the request starts; the matching onOfferRegistered comes in
        // whichever result branch runs.
        listener.onLocalDescriptionSet()

        val responseListener = object : PrescriptionResultListener {
            override fun onPrescriptionError(user: User?, e: Exception?) {
                listener.run {
                    onOfferRegistered()
                    // A null exception is replaced with a plain Exception, so onSignError always
                    // gets a non-null value.
                    onSignError(user!!, e ?: Exception())
                }
            }

            override fun onPrescriptionReceived(user: User?, prescription: Prescription?) {
                listener.run {
                    onOfferRegistered()
                    onPrescriptionReady(user!!, prescription!!)
                }
            }
        }

        val responseHandler = SignResponseHandler(user, prescription, responseListener)
        // The token text is read at click time, after validation has passed.
        val data = PrescriptionOffSessionData(prescription, user, doctorSlot, tokenView.textToString)

        // The request goes out under the function name prescriptions-processSignature, and the
        // forwarder hands the typed response to the handler built above.
        FunctionCaller<PrescriptionSignResponse?>(PrescriptionSignResponse::class.java).callFunction("prescriptions-processSignature", data, PrescriptionSignForwarder(responseHandler))
    }
}
