/*
 * Handles confirmation in step 3 by closing that sheet and opening step 4, which shows an
 * explanatory text and a token field. The sign button of step 4 receives a SignClickListener
 * holding the step 4 root layout, the new sheet, the SignDialogListener, the prescription, the
 * user, the confirmed slot and the token view. This class reads no input itself: all token
 * handling happens in SignClickListener.
 */
package app.prescription.sign

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.Html.fromHtml
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.prescription.sign.PrescriptionSignDialog.SignDialogListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData.DoctorSlot
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.bottomsheet.BottomSheetDialog

class SignStep3SaveListener(
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val user: User,
    private val prescription: Prescription,
    private val slot: DoctorSlot,
    private val listener: SignDialogListener
) : View.OnClickListener {

    override fun onClick(view: View) {
        // This dismisses the step 3 sheet held in the property. The local declared next shadows
        // it, so every later use of dialog refers to the step 4 sheet.
        dialog.dismiss()

        val dialog = BottomSheetDialog(context as Activity, 0)
        val inflater: LayoutInflater = context.getLayoutInflater()
        // As in the launchers, sheetView is the temporary FrameLayout that wraps the inflated step
        // 4 layout.
        val sheetView: View = inflater.inflate(R.layout.dialog_prescription_sign_step_4, FrameLayout(context))
        dialog.setContentView(sheetView)

        val content = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_sign_step_4_content)
        val token = sheetView.findViewById<EditTextEasyView>(R.id.dialog_prescription_sign_step_4_token)
        val root = sheetView.findViewById<LinearLayout>(R.id.dialog_prescription_sign_step_4_root)

        val text = context.getString(R.string.dialog_prescription_sign_step_4_content)

        val spanned: Spanned
        if (SDK_INT >= Build.VERSION_CODES.N) {
            spanned = fromHtml(text, FROM_HTML_MODE_LEGACY)
        } else {
            spanned = fromHtml(text)
        }

        content.text = spanned

        // The new sheet is handed over so that SignClickListener can close step 4 itself. The
        // token view is passed without being read here.
        sheetView.findViewById<ButtonApp>(R.id.dialog_prescription_sign_step_4_sign).setOnClickListener(SignClickListener(root, dialog, listener, prescription, user, slot, token))

        dialog.show()
    }
}
