/*
 * Shows DoctorSlot entries as cards, each with a text line built from the slot's crm and uf fields
 * and a delete icon. Each card is inflated from item_doctor_slot into a DoctorSlotViewHolder,
 * which looks up its three views once when it is created. Binding fills the text and attaches both
 * click handlers. Card taps go to onItemClick, which comes from AdapterItemView, and delete taps
 * go to the onDelete that DoctorSlotListener adds. The slot list is held by the base ListAdapter
 * and read through get().
 */
package app.signature.doctor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData.DoctorSlot
import br.com.velrorex.myutils.view.TextViewPlus

class DoctorSlotAdapter(list: List<DoctorSlot>,
                        private val slotListener: DoctorSlotListener) : ListAdapter<DoctorSlot>(list, slotListener) {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        return DoctorSlotViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_doctor_slot, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {

        // The holder's own adapter position is used instead of the position argument. A negative
        // value means the holder is not tied to an entry, so nothing is bound.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) {
            return
        }
        // A null entry also leaves the holder as it was.
        val slot = get()[adapterPosition] ?: return

        (holder as DoctorSlotViewHolder).apply {
            // For a slot with crm "1234" and uf "SP", the card reads "1234-SP".
            crmView.text = String.format("%s-%s", slot.crm, slot.uf)
            // The item click passes the position from this bind; delete reads it at click time.
            root.setOnClickListener { slotListener.onItemClick(slot, position) }
            deleteButton.setOnClickListener {
                val current = holder.adapterPosition
                // If the holder left the list between binding and the tap, the tap is dropped
                // instead of reporting NO_POSITION.
                if (current != RecyclerView.NO_POSITION) slotListener.onDelete(slot, current)
            }
        }
    }

    interface DoctorSlotListener : AdapterItemView<DoctorSlot> {
        fun onDelete(slot: DoctorSlot, position: Int)
    }

    class DoctorSlotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val root = itemView.findViewById<CardView>(R.id.item_doctor_slot_root)
        internal val crmView = itemView.findViewById<TextViewPlus>(R.id.item_doctor_slot_crm)
        internal val deleteButton = itemView.findViewById<ImageView>(R.id.item_doctor_slot_delete)
    }
}
