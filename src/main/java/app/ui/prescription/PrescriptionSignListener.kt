/*
 * Handles the result of opening a prescription. On success, onSuccess opens the prescription's
 * PDF. On failure, onFailure starts signing by the route that fits the doctor's signature state.
 * With an active session and a chosen slot, it calls the signing function directly. With no slots,
 * it shows the step-1 bottom sheet. With slots but none chosen, it goes to step 2. Otherwise it
 * goes to step 3 with the current slot.
 */
package app.ui.prescription

import android.app.Activity
import android.widget.FrameLayout
import app.doctor.permission.SignErrorHandler
import app.functions.call.FunctionCaller
import app.functions.response.PrescriptionSignForwarder
import app.prescription.sign.CancelClickListener
import app.prescription.sign.ConfirmSignClickListener
import app.prescription.sign.PrescriptionCallback
import app.prescription.sign.PrescriptionSignDialog
import app.prescription.sign.SignatureCallbackAdapter
import app.ui.actions.PrescriptionPdfOpener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureSession
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse
import br.com.brirebex.sauver.model.firebase.oncall.data.PrescriptionOnSessionData
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Date

class PrescriptionSignListener(
    private val view: PrescriptionsView,
) : PrescriptionCallback {
    override fun onSuccess(prescription: Prescription) {
        PrescriptionPdfOpener.open(
            view.context,
            prescription
        )
    }

    override fun onFailure(
        prescription: Prescription
    ) {
        // With no doctor on the view, nothing happens, and the doctor!! below depends on this
        // check.
        view.doctor ?: return

        val launcher = PrescriptionSignDialog.Launcher

        val context = view.context

        val action = PrescriptionSignActionListener(
            view = view,
            prescription = prescription
        )

        val doctor = view.doctor!!
        // Missing signature data or session are replaced by empty defaults, so the branch checks
        // need no null handling.
        val ud = doctor.signatureData ?: UserSignatureData()
        val doctorSlot = ud.currentDoctorSlot
        val us = doctor.signatureSession ?: UserSignatureSession()
        val sl = (doctor.signatureData ?: UserSignatureData()).currentDoctorSlot
        // Sessão de assinatura ativa, ainda não expirada e com slot selecionado
        val status = us.status == "ON-SESSION"
        // This is true only when the expiration is later than now. For example, an expiration ten
        // minutes ahead gives true. A missing expiration becomes 0 and gives false.
        val expired = (us.expiration?.toDate()?.time ?: 0L) > Date().time
        val validSlot = sl != null

        val working = status && expired && validSlot

        if (working && doctorSlot != null) {
            // Tells the action handler the local step is done before the remote call starts.
            action.onLocalDescriptionSet()

            val callbackSignHandler = SignatureCallbackAdapter(action)
            val errorHandler = SignErrorHandler(doctor, prescription, callbackSignHandler)
            val data = PrescriptionOnSessionData(prescription, doctor, doctorSlot)
            val onCall = FunctionCaller(PrescriptionSignResponse::class.java)
            val callback = PrescriptionSignForwarder(errorHandler)
            // The response goes to PrescriptionSignForwarder, which wraps SignErrorHandler, which
            // wraps the SignatureCallbackAdapter around the action listener.
            onCall.callFunction("prescriptions-processSignature", data, callback)
        } else if (ud.doctorSlots.isEmpty()) {
            // The view's context must be an Activity here, or the cast throws.
            val activity = context as Activity
            val dialog = BottomSheetDialog(activity, 0)
            // Because the root is non-null, LayoutInflater attaches the step-1 layout to the new
            // FrameLayout and returns that FrameLayout. The findViewById calls below search inside
            // it.
            val dialogView = activity.layoutInflater
                .inflate(R.layout.dialog_prescription_sign_step_1, FrameLayout(context))

            dialog.setContentView(dialogView)

            val btnConfirm: ButtonApp = dialogView.findViewById(R.id.dialog_prescription_sign_step_1_continue)
            val btnCancel: ButtonApp = dialogView.findViewById(R.id.dialog_prescription_sign_step_1_cancel)

            btnConfirm.setOnClickListener(
                ConfirmSignClickListener(
                    dialog,
                    context,
                    doctor,
                    prescription,
                    action
                )
            )
            btnCancel.setOnClickListener(
                CancelClickListener(dialog)
            )

            dialog.show()
        } else if (ud.doctorSlots.isNotEmpty() && ud.currentDoctorSlot == null) {
            launcher.showSignStep2(context, doctor, prescription, action)
        } else {
            // This is reached when slots exist and one is current, for example when the session
            // has expired but a slot is still selected. The previous branch leaves
            // currentDoctorSlot non-null here.
            launcher.showSignStep3(context, doctor, prescription, ud.currentDoctorSlot!!, action)
        }
    }
}
