/*
 * Lists patients as cards in a RecyclerView, with a pagination loading row standing in for each
 * null entry. Null items get view type 2 and a loading cell, others type 1 and a patient card;
 * binding skips loading cells and passes each patient with the adapter-wide displayMode to the
 * card.
 */
package app.ui.adapter.patient

import app.presenter.CellViewHolder
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.card.PatientCardView

class PatientAdapter(
    list: List<User>,
    val displayMode: Int,
    listener: AdapterItemView<User>,
) : ListAdapter<User>(list, listener) {
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            null -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemIndex = holder.adapterPosition
        if (itemIndex < 0) return

        // Loading cells have no patient to bind, so they return before the card cast.
        if (holder is CellViewHolder) return

        val patient = items[itemIndex] ?: return
        (holder as PatientViewHolder).cardView.run {
            bindPatient(patient, displayMode)
            // The click hands the bound patient and position to the listener, if one is set.
            setOnClickListener { listener?.onItemClick(patient, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                PatientViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_custom_patient_card_view,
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

    class PatientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: PatientCardView = view.findViewById(R.id.item_custom_patient_card_view)
    }
}
