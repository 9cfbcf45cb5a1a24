/*
 * Shows medication cards in a RecyclerView list, with a loading row in place of any null entry.
 * getItemViewType marks null items as type 2, onCreateViewHolder inflates the card for type 1 and
 * a pagination loading cell otherwise, and onBindViewHolder binds and makes clickable only the
 * card rows.
 */
package app.ui.adapter.medicament

import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import app.presenter.CellViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.medicament.card.MedicamentCardView

class MedicamentAdapter(
    list: List<Medicament>,
    listener: AdapterItemView<Medicament>,
) : ListAdapter<Medicament>(list, listener) {
    /**
     * Type 1 is a real medicament and type 2 a null placeholder; onCreateViewHolder depends on
     * these same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            null -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemIndex = holder.adapterPosition
        if (itemIndex < 0) return

        // Loading cells carry no data, so they are left as inflated and never reach the card cast
        // below.
        if (holder is CellViewHolder) return

        val medicament = items[itemIndex] ?: return

        (holder as MedicamentViewHolder).cardView.run {
            bind(medicament)
            // Clicks report the medicament with the position passed to this bind call.
            setOnClickListener { listener?.onItemClick(medicament, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                MedicamentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_custom_medicament_card_view,
                            parent,
                            false
                        )
                )
            }
            else -> {
                CellViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_pagination_loading, parent, false)
                )
            }
        }
    }

    class MedicamentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: MedicamentCardView = view.findViewById(R.id.item_custom_medicament_card_view)
    }
}
