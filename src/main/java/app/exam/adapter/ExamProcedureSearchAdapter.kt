/*
 * Lists exam procedures for a search and treats null entries in items as loading rows, which get
 * their own view type and a pagination loading layout. Real procedures are filled by the card's
 * bindProcedure, and their clicks go to the optional listener with the bound position.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.presenter.CellViewHolder
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.exam.card.ExamProcedureCardView

class ExamProcedureSearchAdapter(
    procedures: List<ExamProcedure?>,
    listener: AdapterItemView<ExamProcedure>? = null
) : ListAdapter<ExamProcedure>(procedures, listener) {

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder switches
     * on.
     */
    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_LOAD = 2
    }

    class ExamProcedureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamProcedureCardView>(R.id.item_custom_exam_procedure_card_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_ITEM, including TYPE_LOAD, gets the loading cell.
        return when (viewType) {
            TYPE_ITEM -> ExamProcedureViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_procedure_card_view, parent, false))
            else -> CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pagination_loading, parent, false))
        }
    }

    // A null item stands for the loading row
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            null -> TYPE_LOAD
            else -> TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) return
        // Loading cells have nothing to bind, so they return before items is read.
        if (holder is CellViewHolder) return
        val procedure = items[adapterPosition] ?: return
        holder as ExamProcedureViewHolder
        holder.card.bindProcedure(procedure)
        holder.card.setOnClickListener { listener?.onItemClick(procedure, position) }
    }
}
