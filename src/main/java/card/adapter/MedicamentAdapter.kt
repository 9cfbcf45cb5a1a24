/*
 * Binds medicaments into prescription medicament cards in a RecyclerView and forwards taps on a
 * card, or on its delete icon, to the MedicamentActionListener given to the constructor. Items are
 * identified by idTime, and both binding and the click handlers read the holder's live adapter
 * position instead of a stored index.
 */
package card.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.prescript.card.PrescriptionMedicamentCardView

class MedicamentAdapter(list: MutableList<Medicament>, val actionListener: MedicamentActionListener<Medicament>)
    : ListAdapter<Medicament>(list, actionListener) {

    /**
     * Linear scan comparing idTime only, so two medicaments sharing an idTime resolve to the first
     * one; returns -1 when nothing matches.
     */
    override fun indexOfItem(item: Medicament): Int {
        var position = 0
        items.forEach {
            if (it.idTime == item.idTime) {
                return position
            }
            position++
        }
        return -1
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MedicamentViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_custom_prescription_medicament_card_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's own position is used instead of the argument; it is negative while the
        // holder has no settled position, and then nothing is bound.
        val index = holder.adapterPosition
        if (index < 0) return

        items[index]?.let { item ->
            val card = (holder as MedicamentViewHolder).card
            card.mcvMedicament.bind(item)
            card.mcvMedicament.setOnClickListener {
                // Re-read on each tap so the listener gets the index after later inserts or
                // removals, and taps on a holder being removed are ignored.
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) actionListener.onItemClick(item, current)
            }
            card.imvDelete.setOnClickListener {
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) actionListener.onDelete(item, current)
            }
        }
    }

    /**
     * Adds delete to the item-click callback. Both receive the item and its position at the time
     * of the click.
     */
    interface MedicamentActionListener<T> : AdapterItemView<T> {
        fun onDelete(item: T?, position: Int)
    }

    class MedicamentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: PrescriptionMedicamentCardView = itemView.findViewById(R.id.item_custom_prescription_medicament_card_view)
    }
}
