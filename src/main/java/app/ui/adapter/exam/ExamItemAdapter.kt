/*
 * Binds exam results into health-data cards for a RecyclerView, with the item list and click
 * listener held by the ListAdapter base class. Each row inflates the same card layout, then shows
 * the exam's name, a value text picked by its type, and an icon picked by its status.
 */
package app.ui.adapter.exam

import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.ui.view.user.card.UserHealthDataCardView

class ExamItemAdapter(
    list: List<ExamItem>,
    listener: AdapterItemView<ExamItem>,
) : ListAdapter<ExamItem>(list, listener) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's live adapter position is negative when it has no valid place in the
        // adapter, and binding then stops.
        val itemIndex = holder.adapterPosition
        if (itemIndex < 0) return
        val examItem = items[itemIndex] ?: return
        holder as ExamItemViewHolder
        holder.cardView.run {
            txtValue.text = when (examItem.type) {
                "text" -> {
                    examItem.valueTxt
                }
                "select" -> {
                    // A select shows the name of the first option whose key equals valueSelectId,
                    // or empty text when there is no match or no options.
                    val list = examItem.options.orEmpty().filter { it.key == examItem.valueSelectId }
                    if (list.isNotEmpty()) list[0].name.value else ""
                }
                "number" -> {
                    // Keeps one decimal and appends the unit, so 12.34 with mg/dL gives 12.3
                    // mg/dL, with the decimal separator taken from the default locale.
                    String.format("%.1f %s", examItem.valueNumber, examItem.unit)
                }
                else -> ""
            }
            txtName.text = examItem.name.value

            // Any other status value falls back to the unknown icon.
            imvImage.setImageResource(
                when (examItem.status) {
                    "kHigh" -> R.drawable.info_health_high
                    "kMedium" -> R.drawable.info_health_medium
                    "kNormal" -> R.drawable.info_health_normal
                    else -> R.drawable.info_health_unknown
                }
            )

            holder.cardView.setOnClickListener {
                listener?.onItemClick(
                    examItem,
                    position
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_custom_user_health_data_card_view, parent, false
            )
        )
    }

    class ExamItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: UserHealthDataCardView =
            view.findViewById(R.id.item_custom_user_health_data_card_view)
    }
}
