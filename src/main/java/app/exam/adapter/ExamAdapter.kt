/*
 * Displays exams in a RecyclerView, narrowed once at construction to those whose name contains the
 * query and, when a category is given, whose categoryId equals that category's id. The style value
 * picks one of two card layouts for every row. Binding fills the card's date, name and, on the
 * second card, a category tag. Clicks and long clicks go to the optional listener with the bound
 * position, and matchesQuery is the one name test used by both the init filter and filterItem.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.view.exam.card.ExamCard2View
import br.com.brirebex.sauver.ui.view.exam.card.ExamCardView
import java.util.Locale

class ExamAdapter(
    val exams: MutableList<Exam>,
    val style: Int,
    category: ExamCategory? = null,
    query: String,
    listener: AdapterItemView<Exam>? = null
) : ListAdapter<Exam>(exams, listener) {

    /**
     * Runs once on construction: a copy of exams is filtered, then items is emptied and refilled,
     * so the adapter starts out holding only the matching exams.
     */
    init {
        // Keep only the exams matching the category and the query
        val filtered = filterExams(exams.toMutableList(), category, query)
        items.clear()
        items.addAll(filtered)
    }

    override fun filterItem(item: Exam?, query: String): Boolean = matchesQuery(item, query)

    fun filterExams(list: MutableList<Exam>, category: ExamCategory?, query: String): MutableList<Exam> {
        // With a category, both the category id and the name must match; with null, only the name
        // test applies. Example: query "blood" keeps an exam named "Complete Blood Count" either
        // way, but with a category it must also have categoryId equal to category.id.
        return category?.let { list.filter { it.categoryId == category.id && matchesQuery(it, query) }.toMutableList() }
            .takeIf { it != null } ?: list.filter { matchesQuery(it, query) }.toMutableList()
    }

    private fun matchesQuery(exam: Exam?, query: String): Boolean {
        // Both sides are lowercased with the default locale, so the test ignores case; an empty
        // query matches every exam with a non-null name, and a null exam or null name never
        // matches.
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        return exam?.name?.lowercase(Locale.getDefault())?.contains(lowerCaseQuery) == true
    }

    class ExamCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamCardView>(R.id.item_custom_exam_card_view)
    }

    class ExamCard2ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamCard2View>(R.id.item_custom_exam_card_view_2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only style chooses the layout and viewType is ignored: 1 gives the first card, and any
        // other value gives the second.
        return when (style) {
            1 -> ExamCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_card_view, parent, false))
            else -> ExamCard2ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_card_view_2, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        // A holder that is not currently placed in the adapter reports a negative position, and
        // binding is skipped for it.
        if (adapterPosition < 0) return
        val exam = items[adapterPosition] ?: return
        if (holder is ExamCardViewHolder) {
            if (exam.examDate == null) {
                holder.card.txtDate.visibility = View.GONE
            } else {
                holder.card.txtDate.text = holder.card.dateFormat.format(exam.examDate!!.toDate())
                holder.card.txtDate.visibility = View.VISIBLE
            }
            holder.card.txtName.text = exam.name
            holder.card.setOnClickListener { listener?.onItemClick(exam, position) }
            // Returning true marks the long click as handled, so it is not followed by an ordinary
            // click.
            holder.card.setOnLongClickListener {
                listener?.onItemLongClick(exam, position)
                true
            }
        } else {
            holder as ExamCard2ViewHolder
            if (exam.examDate == null) {
                holder.card.txtDate.visibility = View.GONE
            } else {
                holder.card.txtDate.text = holder.card.dateFormat.format(exam.examDate!!.toDate())
                holder.card.txtDate.visibility = View.VISIBLE
            }
            if (exam.category == null) {
                holder.card.eccTag.visibility = View.GONE
            } else {
                holder.card.eccTag.bind(exam.category ?: ExamCategory())
                holder.card.eccTag.visibility = View.VISIBLE
            }
            holder.card.txtName.text = exam.name
            holder.card.setOnClickListener { listener?.onItemClick(exam, position) }
            holder.card.setOnLongClickListener {
                listener?.onItemLongClick(exam, position)
                true
            }
        }
    }
}
