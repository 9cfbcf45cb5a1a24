/*
 * Builds the bottom sheets of the prescription signing flow. Step 2 lists the user's saved doctor
 * slots and offers a form for a new CRM and UF. Step 3 asks to confirm the chosen slot.
 * SignStep3SaveListener then opens step 4. The context, user, prescription and SignDialogListener
 * are passed unchanged from sheet to sheet through the click listeners, and each listener
 * dismisses its own sheet before opening the next. Both launchers cast the context to Activity, so
 * calling them with any other context throws ClassCastException.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.signature.doctor.DoctorSlotAdapter
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData.DoctorSlot
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.bottomsheet.BottomSheetDialog

class PrescriptionSignDialog {
    /**
     * Callback carried unchanged through every step and into the listeners that each step creates.
     */
    interface SignDialogListener: CallListener {
        fun onSignError(user: User, exception: Exception)
        fun onPrescriptionReady(user: User, prescription: Prescription)
    }
    /**
     * Named companion, so the listeners call these launchers as
     * PrescriptionSignDialog.showSignStep2 and showSignStep3.
     */
    companion object Launcher {
        /**
         * Builds and shows the step 2 sheet, filling the slot list only when the user already has
         * saved slots.
         */
        fun showSignStep2(context: Context, user: User, prescription: Prescription, listener: SignDialogListener) {
            // The lambda given to DoctorSlotListener captures this variable itself, so it returns
            // the adapter assigned further down rather than the initial null.
            var adapter: DoctorSlotAdapter? = null

            val dialog = BottomSheetDialog(context as Activity, 0)
            val inflater: LayoutInflater = context.getLayoutInflater()
            // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
            // that FrameLayout, so sheetView is the wrapper and the findViewById calls search the
            // inflated layout inside it.
            val sheetView: View = inflater.inflate(R.layout.dialog_prescription_sign_step_2, FrameLayout(context))
            dialog.setContentView(sheetView)

            val dialogContent = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_sign_step_2_content)
            val doctorDataLayout = sheetView.findViewById<LinearLayout>(R.id.dialog_prescription_sign_step_2_l_data)
            val doctorCrm = sheetView.findViewById<EditTextEasyView>(R.id.dialog_prescription_sign_step_2_crm)
            val doctorUf = sheetView.findViewById<EditTextEasyView>(R.id.dialog_prescription_sign_step_2_uf)
            val doctorSlotsLayout = sheetView.findViewById<LinearLayout>(R.id.dialog_prescription_sign_step_2_l_slots)
            val doctorSlots = sheetView.findViewById<RecyclerView>(R.id.dialog_prescription_sign_step_2_slots)

            val content = context.getString(R.string.dialog_prescription_sign_step_2_content)

            val spanned: Spanned
            // The fromHtml overload taking flags exists only from API 24. Older devices fall back
            // to the single-argument form, and both return a Spanned.
            if (SDK_INT >= Build.VERSION_CODES.N) {
                spanned = fromHtml(content, FROM_HTML_MODE_LEGACY)
            } else {
                spanned = fromHtml(content)
            }

            dialogContent?.setText(spanned)

            // With no signatureData or an empty slot list, the slots section keeps the visibility
            // set in the layout file and no adapter is created.
            if (user.signatureData != null && user.signatureData?.doctorSlots?.isNotEmpty() == true) {

                doctorSlotsLayout.visibility = View.VISIBLE

                // The list object stored on the user is what the adapter receives, so
                // DoctorSlotListener and the adapter both work on the user's data.
                val data : MutableList<DoctorSlot> = user.signatureData!!.doctorSlots
                val slotListener = DoctorSlotListener(
                    user.signatureData!!,
                    doctorSlotsLayout,
                    { adapter },
                    user,
                    dialog,
                    context,
                    prescription,
                    listener,
                    doctorSlots
                )
                adapter = DoctorSlotAdapter(data, slotListener)
                doctorSlots.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                doctorSlots.isFocusable = false;
                doctorSlots.isFocusableInTouchMode = false;

                doctorSlots.adapter = adapter
            }

            // The save button is wired in every case and handles the CRM and UF form for a new
            // slot.
            sheetView.findViewById<ButtonApp>(R.id.dialog_prescription_sign_step_2_save).setOnClickListener(
                SignStep2SaveListener(doctorDataLayout, user, doctorCrm, doctorUf, dialog, context, prescription, listener)
            )

            dialog.show()
        }

        /**
         * Builds and shows the step 3 confirmation for one slot, with buttons to continue to step
         * 4 or go back to step 2.
         */
        fun showSignStep3(context: Context, user: User, prescription: Prescription, slot: DoctorSlot, listener: SignDialogListener) {
            val dialog = BottomSheetDialog(context as Activity, 0)
            val inflater: LayoutInflater = context.getLayoutInflater()
            val sheetView: View = inflater.inflate(R.layout.dialog_prescription_sign_step_3, FrameLayout(context))
            dialog.setContentView(sheetView)

            val content = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_sign_step_3_content)

            var text = context.getString(R.string.dialog_prescription_sign_step_3_content)
            // The resource's placeholders take slot.crm then slot.uf in that order. Formatting
            // runs before fromHtml, so any markup inside those values is parsed as HTML too.
            text = String.format(text, slot.crm, slot.uf)

            val spanned: Spanned
            if (SDK_INT >= Build.VERSION_CODES.N) {
                spanned = fromHtml(text, FROM_HTML_MODE_LEGACY)
            } else {
                spanned = fromHtml(text)
            }

            content.text = spanned

            // Confirming closes this sheet and opens the step 4 token sheet for this slot.
            sheetView.findViewById<ButtonApp>(R.id.dialog_prescription_sign_step_3_save).setOnClickListener(
                SignStep3SaveListener(dialog, context, user, prescription, slot, listener)
            )

            // Cancelling rebuilds step 2 from the user's current data instead of reopening an
            // earlier sheet.
            sheetView.findViewById<ButtonApp>(R.id.dialog_prescription_sign_step_3_cancel).setOnClickListener(
                SignStep3CancelListener(dialog, context, user, prescription, listener)
            )

            dialog.show()
        }
    }
}
