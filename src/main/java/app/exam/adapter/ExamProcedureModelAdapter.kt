/*
 * Lists exam procedure models as cards that show each model's name and pass a click to the
 * optional listener along with the bound position; the source list may hold null entries.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.view.exam.card.ExamProcedureModelCardView

class ExamProcedureModelAdapter(
    models: List<ExamProcedureModel?>,
    listener: AdapterItemView<ExamProcedureModel>? = null
) : ListAdapter<ExamProcedureModel>(models, listener) {

    class ExamProcedureModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamProcedureModelCardView>(R.id.item_custom_exam_procedure_model_card_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamProcedureModelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_procedure_model_card_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        // Holders with a negative adapter position are skipped, and a null model returns before
        // the cast, which leaves the row as it was.
        if (adapterPosition < 0) return
        val model = items[adapterPosition] ?: return
        // The cast holds because onCreateViewHolder creates only this holder type.
        holder as ExamProcedureModelViewHolder
        holder.card.txtName.text = model.name
        holder.card.setOnClickListener { listener?.onItemClick(model, position) }
    }
}
