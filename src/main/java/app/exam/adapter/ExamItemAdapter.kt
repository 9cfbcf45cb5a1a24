/*
 * Feeds a RecyclerView with a mixed list of exam folders, exam documents and any other object,
 * which is shown as a back card. getItemViewType picks a view type from each item's class, and
 * onCreateViewHolder inflates the matching card layout. onBindViewHolder then casts the item back
 * to that class to fill the card and send taps to the shared listener. matchesQuery is the search
 * rule: matches exposes it to the base ListAdapter, and filterItems applies it to a given list
 * before handing the result to setItems.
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
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.exam.card.ExamDocumentCardView
import br.com.brirebex.sauver.ui.view.exam.folder.card.ExamFolderBackCardView
import br.com.brirebex.sauver.ui.view.exam.folder.card.ExamFolderCardView
import java.util.Locale

class ExamItemAdapter(
    items: MutableList<Any>,
    listener: AdapterItemView<Any>?
) : ListAdapter<Any>(items, listener) {

    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ExamFolderCardView =
            view.findViewById(R.id.item_custom_exam_folder_card_view)
    }

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ExamDocumentCardView =
            view.findViewById(R.id.item_custom_exam_document_card_view)
    }

    class FolderBackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ExamFolderBackCardView =
            view.findViewById(R.id.item_custom_exam_folder_back_card_view)
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; any code other than 1 or 2
     * yields the back card.
     */
    companion object {
        private const val VIEWTYPE_FOLDER = 1
        private const val VIEWTYPE_DOCUMENT = 2
        private const val VIEWTYPE_BACK = 3
    }

    /**
     * Classifies by runtime type, so any item that is neither ExamFolder nor Exam, including a
     * plain Any(), becomes a back card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ExamFolder -> VIEWTYPE_FOLDER
            is Exam -> VIEWTYPE_DOCUMENT
            else -> VIEWTYPE_BACK
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEWTYPE_FOLDER -> {
                FolderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_custom_exam_folder_card_view,
                        parent,
                        false
                    )
                )
            }
            VIEWTYPE_DOCUMENT -> {
                DocumentViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_custom_exam_document_card_view,
                        parent,
                        false
                    )
                )
            }
            else -> {
                FolderBackViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_custom_exam_folder_back_card_view,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Picks the item by the holder's current adapter position rather than the position
        // argument; a negative value means the holder is not tied to an adapter slot, so binding
        // is skipped.
        val adapterPosition = holder.adapterPosition

        if (adapterPosition < 0) return

        run {
            items[adapterPosition]?.let { item ->
                when (holder) {
                    is FolderViewHolder -> {
                        // The cast holds because getItemViewType assigns the folder view type only
                        // to ExamFolder items.
                        val folder = item as ExamFolder
                        val card = holder.card

                        card.txtName.text = folder.name

                        // Counts of 0 and 1 share the singular string; e.g. itemCount 1 gives the
                        // only-one text filled with "1", while 5 gives the general count text
                        // filled with "5".
                        if (1L == folder.itemCount || 0L == folder.itemCount) {
                            card.txtCount.text = String.format(
                                card.context.getString(
                                    R.string.custom_exam_folder_count_only_one
                                ), folder.itemCount.toString()
                            )
                        } else card.txtCount.text =
                            String.format(
                                card.context.getString(R.string.custom_exam_folder_count),
                                folder.itemCount.toString()
                            )

                        // The callback reports the position passed to this bind call, captured
                        // when the listener is set.
                        holder.card.setOnClickListener {
                            listener?.onItemClick(folder, position)
                        }

                        holder.card.setOnLongClickListener {
                            // Returning true marks the long press as consumed, so Android does not
                            // also deliver a click.
                            true.apply {
                                listener!!.onItemLongClick(folder, position)
                            }
                        }
                    }
                    is DocumentViewHolder -> {
                        val exam = item as Exam
                        val card = holder.card

                        card.txtName.text = exam.name

                        // A missing category shows the generic varied-category text instead of
                        // leaving the text from a previous bind.
                        exam.category?.let {
                            card.txtCategory.text = it.name.value
                        } ?: kotlin.run {
                            card.txtCategory.text = card.context.getString(R.string.category_varied)
                        }

                        // Clearing the date when it is absent stops a recycled card from showing
                        // the date of an earlier exam.
                        exam.examDate?.let {
                            card.txtDate.text = card.dateFormat.format(it.toDate())
                        } ?: kotlin.run {
                            card.txtDate.text = ""
                        }

                        holder.card.setOnClickListener {
                            listener?.onItemClick(exam, position)
                        }

                        holder.card.setOnLongClickListener {
                            true.apply {
                                listener!!.onItemLongClick(exam, position)
                            }
                        }
                    }
                    is FolderBackViewHolder -> {
                        // The back card reports a fresh placeholder object as the clicked item
                        holder.card.setOnClickListener {
                            listener?.onItemClick(Any(), position)
                        }
                    }
                }
            }
        }

    }

    /**
     * Delegates to matchesQuery, so the base class and filterItems use one rule.
     */
    override fun matches(item: Any, query: String): Boolean {
        return matchesQuery(item, query)
    }

    /**
     * Does a case-insensitive substring match on the name using the default locale; e.g. name
     * "Blood Test" and query "TEST" lower to "blood test" and "test", which matches. A folder or
     * exam with a null name never matches.
     */
    fun matchesQuery(item: Any, query: String): Boolean {
        // Always keep the "back" button visible
        if (item is ExamFolder) {
            return item.name?.lowercase(Locale.getDefault())
                ?.contains(query.lowercase(Locale.getDefault())) == true
        }

        if (item is Exam) {
            return item.name?.lowercase(Locale.getDefault())
                ?.contains(query.lowercase(Locale.getDefault())) == true
        }

        return true
    }

    /**
     * Filters the given list rather than the adapter's current items, builds a new list in the
     * same order, and leaves the caller's list unchanged.
     */
    fun filterItems(
        list: MutableList<Any>,
        query: String
    ) {
        val filtered = list.filter { item ->
            matchesQuery(item, query)
        }.toMutableList()

        setItems(filtered)
    }
}
