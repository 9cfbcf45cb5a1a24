/*
 * Moves a two-step signing flow forward. On click it closes the current bottom sheet first, so two
 * sheets never show at once. It then opens step two through PrescriptionSignDialog, passing on the
 * same context, user, prescription and listener.
 */
package app.prescription.sign

import android.content.Context
import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.material.bottomsheet.BottomSheetDialog

class ConfirmSignClickListener(private val dialog: BottomSheetDialog, private val context: Context, private val user: User,
        private val prescription: Prescription, private val callback: PrescriptionSignDialog.SignDialogListener) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        PrescriptionSignDialog.showSignStep2(context, user, prescription, callback)
    }
}
