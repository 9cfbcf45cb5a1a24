/*
 * Goes back from step 3 to step 2 by closing the confirmation sheet and rebuilding step 2 from the
 * user's stored data. The slot chosen for step 3 remains the user's current slot.
 */
package app.prescription.sign

import android.content.Context
import android.view.View
import app.prescription.sign.PrescriptionSignDialog.SignDialogListener
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.material.bottomsheet.BottomSheetDialog

class SignStep3CancelListener(
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val user: User,
    private val prescription: Prescription,
    private val listener: SignDialogListener
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
        PrescriptionSignDialog.showSignStep2(context, user, prescription, listener)
    }
}
