/*
 * Shows pages of exam procedures in a RecyclerView. Each ExamProcedureItem card gets a title built
 * from its page number and a nested view that lists its examProcedures. Taps on the card, its
 * delete icon and its add button go to the matching ExamProcedureListListener method, and null
 * entries are skipped.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureItem
import br.com.brirebex.sauver.ui.view.exam.card.ExamProcedureListCardView

class ExamProcedureListAdapter(
    items: MutableList<ExamProcedureItem?>,
    val procedureListListener: ExamProcedureListListener<ExamProcedureItem?>
) : ListAdapter<ExamProcedureItem?>(items, procedureListListener) {

    class ExamProcedureListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ExamProcedureListCardView =
            view.findViewById(R.id.item_custom_exam_procedure_list_card_view)
    }

    /**
     * Extends the base item listener with delete and add callbacks; each one receives the item and
     * its position.
     */
    interface ExamProcedureListListener<T> : AdapterItemView<T> {
        fun onDelete(item: T, position: Int)
        fun onAddClick(item: T, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamProcedureListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_custom_exam_procedure_list_card_view,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition

        // A negative holder position means the holder is not attached to an adapter slot, so
        // nothing is bound.
        if (adapterPosition < 0) return

        items[adapterPosition]?.let { item ->
            val card = (holder as ExamProcedureListViewHolder).card
            card.txtPage.text = String.format(
                card.context.getString(R.string.custom_exam_procedure_list_title),
                item.pageNumber
            )
            card.eivProcedures.showProcedures(item.examProcedures)

            // All three callbacks report the position given to this bind call instead of
            // re-reading it when the tap happens.
            holder.card.setOnClickListener {
                procedureListListener.onItemClick(item, position)
            }

            holder.card.imvDelete.setOnClickListener {
                procedureListListener.onDelete(item, position)
            }

            holder.card.btnAdd.setOnClickListener {
                procedureListListener.onAddClick(item, position)
            }
        }
    }
}
