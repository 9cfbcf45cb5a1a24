/*
 * Shows a list of exam procedures in a RecyclerView, using a single card layout for every item.
 * Taps on the card and on its delete icon are forwarded to an ExamProcedureListener, and null
 * entries are skipped when binding.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.exam.card.ExamProcedureItemCardView

/**
 * procedureListener is kept as a property of the extended listener type so onDelete can be called;
 * the same object is also given to the base class.
 */
class ExamProcedureAdapter(
    items: MutableList<ExamProcedure?>,
    val procedureListener: ExamProcedureListener<ExamProcedure?>
) : ListAdapter<ExamProcedure?>(items, procedureListener) {

    class ExamProcedureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ExamProcedureItemCardView =
            view.findViewById(R.id.item_custom_exam_procedure_item_card_view)
    }

    interface ExamProcedureListener<T> : AdapterItemView<T> {
        fun onDelete(item: T, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamProcedureViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_custom_exam_procedure_item_card_view,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition

        if (adapterPosition < 0) return

        run {
            items[adapterPosition]?.let { item ->
                (holder as ExamProcedureViewHolder).card.epvProcedure.bindProcedure(item)
                // Each tap re-reads the holder's adapter position, so the reported index follows
                // inserts and removals made since binding, and a tap on a holder that has left the
                // adapter reports nothing.
                holder.card.setOnClickListener {
                    val current = holder.adapterPosition
                    if (current != RecyclerView.NO_POSITION) procedureListener.onItemClick(item, current)
                }

                holder.card.imvDelete.setOnClickListener {
                    val current = holder.adapterPosition
                    if (current != RecyclerView.NO_POSITION) procedureListener.onDelete(item, current)
                }
            }
        }
    }
}
