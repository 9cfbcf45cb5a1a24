/*
 * Shows exam folders as single-line cards that display each folder's name and pass a click to the
 * optional listener along with the bound position.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.exam.folder.card.ExamFolderLineCardView

class ExamFoldersAdapter(
    folders: List<ExamFolder>,
    listener: AdapterItemView<ExamFolder>? = null
) : ListAdapter<ExamFolder>(folders, listener) {

    class ExamFolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamFolderLineCardView>(R.id.item_custom_exam_folder_line_card_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamFolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_folder_line_card_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        // Holders without a valid adapter position are skipped, and a null entry in items leaves
        // the row unbound.
        if (adapterPosition < 0) return
        val item = items[adapterPosition] ?: return
        // The cast holds because onCreateViewHolder creates only ExamFolderViewHolder.
        holder as ExamFolderViewHolder
        holder.card.txtName.text = item.name
        holder.card.setOnClickListener { listener?.onItemClick(item, position) }
    }
}
