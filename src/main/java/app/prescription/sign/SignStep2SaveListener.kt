/*
 * Handles the save button of step 2's new slot form. When the form inside the given layout
 * validates, the entered CRM and UF become the user's current doctor slot. The pair is appended to
 * the saved slots unless a slot with the same CRM and UF is already stored. The step 2 sheet is
 * then replaced by the step 3 confirmation for that slot. Finally signatureSession and
 * signatureData are persisted together in one update.
 */
package app.prescription.sign

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.prescription.sign.PrescriptionSignDialog.SignDialogListener
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData.DoctorSlot
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureSession
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.android.material.bottomsheet.BottomSheetDialog

class SignStep2SaveListener(
    private val layout: LinearLayout,
    private val user: User,
    private val crmView: EditTextEasyView,
    private val ufView: EditTextEasyView,
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val prescription: Prescription,
    private val listener: SignDialogListener
) : View.OnClickListener {

    override fun onClick(view: View) {
        // If validation fails, the click does nothing and the sheet stays open.
        if (EditTextEasyView.validateFields(layout, false)) {
            // Missing session and data objects are created first, so the safe calls below reach
            // real objects and both fields exist when they are persisted.
            if (user.signatureSession == null) {
                user.signatureSession = UserSignatureSession()
            }
            if (user.signatureData == null) {
                user.signatureData = UserSignatureData()
            }
            val crm = crmView.textToString
            val uf = ufView.textToString
            val slot = DoctorSlot(crm, uf)
            user.signatureData?.currentDoctorSlot = slot
            // Duplicates are found by CRM and UF. With (123, SP) saved, entering (123, SP) adds
            // nothing but still makes the new object current. Entering (123, RJ) appends it.
            if (user.signatureData?.doctorSlots?.firstOrNull { tempSlot -> tempSlot.crm == slot.crm && tempSlot.uf == slot.uf } == null) {
                user.signatureData?.doctorSlots?.add(slot)
            }
            dialog.dismiss()
            PrescriptionSignDialog.showSignStep3(context, user, prescription, slot, listener)
            // Persisting after step 3 opens has no effect on that sheet, which receives the slot
            // object directly.
            user.updateFieldValue("signatureSession", "signatureData")
        }
    }
}
