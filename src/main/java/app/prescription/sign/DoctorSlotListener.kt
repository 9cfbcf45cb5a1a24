/*
 * Reacts to taps and deletions in the step 2 list of saved doctor slots, which shows each stored
 * CRM and UF pair. A tap makes that slot the user's current one, persists signatureData, and
 * replaces the step 2 sheet with the step 3 confirmation for it. A delete removes the row from the
 * adapter and the slot from the stored list, then persists the change. The adapter is fetched
 * through the provider on each delete, since it is assigned only after this listener exists.
 */
package app.prescription.sign

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.prescription.sign.PrescriptionSignDialog.SignDialogListener
import app.signature.doctor.DoctorSlotAdapter
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData.DoctorSlot
import com.google.android.material.bottomsheet.BottomSheetDialog

class DoctorSlotListener(
    private val signatureData: UserSignatureData,
    private val layout: LinearLayout,
    adapterProvider: () -> DoctorSlotAdapter?,
    private val user: User,
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val prescription: Prescription,
    private val listener: SignDialogListener,
    view: RecyclerView?
) : DoctorSlotAdapter.DoctorSlotListener {

    // The adapter is created after this listener, so it is looked up lazily.
    private val adapterProvider: () -> DoctorSlotAdapter? = adapterProvider

    override fun onItemClick(data: DoctorSlot, position: Int?) {
        val slot = data as DoctorSlot
        // Order matters: the slot is stored and saved first, then this sheet closes, and step 3
        // opens with the same slot object.
        signatureData.currentDoctorSlot = slot
        user.updateFieldValue("signatureData")
        dialog.dismiss()
        PrescriptionSignDialog.showSignStep3(context, user, prescription, slot, listener)
    }

    override fun onItemLongClick(data: DoctorSlot, position: Int?) {
        val slot = data as DoctorSlot
    }

    /**
     * Hides the slots section when the flag is true, and leaves its visibility unchanged when it
     * is false.
     */
    override fun onEmptyChanged(loading: Boolean) {
        if (loading) {
            layout.visibility = View.GONE
        }
    }

    override fun onDelete(data: DoctorSlot, position: Int) {
        adapterProvider()?.removeItem(position)
        // The adapter may hold a copy of the list, so the slot also leaves the stored one, and a
        // deleted current slot stops being current.
        signatureData.doctorSlots.remove(data)
        val current = signatureData.currentDoctorSlot
        // Slots are matched by CRM and UF, not identity, so a current slot (123, SP) is cleared
        // when a slot with (123, SP) is deleted.
        if (current != null && current.crm == data.crm && current.uf == data.uf) signatureData.currentDoctorSlot = null
        user.updateFieldValue("signatureData")
    }
}
