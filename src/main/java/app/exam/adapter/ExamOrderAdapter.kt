/*
 * Lists exam orders as cards showing the doctor's photo, the order's creation date and the
 * doctor's name with a title prefix. Search goes through matchesQuery, which filterItem uses and
 * which filterOrders applies to a given list before replacing items through setItems. The
 * adapter-level dateFormat is built from a string resource at construction and serves only that
 * search, while rows are formatted with each card's own dateFormat.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.view.exam.card.ExamOrderCardView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExamOrderAdapter(
    orders: List<ExamOrder>,
    listener: AdapterItemView<ExamOrder>? = null
) : ListAdapter<ExamOrder>(orders, listener) {
    private var dateFormat = SimpleDateFormat(Application.context.getString(R.string.format_date_simple), Locale.getDefault())

    class ExamOrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById<ExamOrderCardView>(R.id.item_custom_exam_order_card_view)
    }

    override fun filterItem(item: ExamOrder?, query: String): Boolean = matchesQuery(item, query)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExamOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_order_card_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) return
        val item = items[adapterPosition] ?: return
        holder as ExamOrderViewHolder
        val url = item.doctor.imageUrl
        // The same drawable covers both loading and a failed or missing image, and the loaded
        // photo fades in.
        val options = RequestOptions()
                .placeholder(R.drawable.doctor_place_holder_light)
                .error(R.drawable.doctor_place_holder_light)
        val requestBuilder = Glide.with(holder.card.context)
                .setDefaultRequestOptions(options)
                .asDrawable()
                .load(url)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
        requestBuilder.into(holder.card.civImage)
        val createdAt = item.createdAt
        if (createdAt == null) {
            holder.card.txtDate.visibility = View.GONE
        } else {
            holder.card.txtDate.text = holder.card.dateFormat.format(createdAt.toDate())
            holder.card.txtDate.visibility = View.VISIBLE
        }
        // Prefix the doctor title unless the name already contains it
        holder.card.txtName.text = when (item.doctor.name.contains(holder.card.context.getString(R.string.doctor))) {
            true -> item.doctor.name
            else -> String.format("%s %s", holder.card.context.getString(R.string.doctor), item.doctor.name)
        }
        holder.card.setOnClickListener { listener?.onItemClick(item, position) }
    }

    /**
     * Replaces the shown items with the matching subset of list; filter builds a new list, so list
     * itself is left unchanged.
     */
    fun filterOrders(list: List<ExamOrder>, query: String) {
        setItems(list.filter { matchesQuery(it, query) }.toMutableList())
    }

    private fun matchesQuery(order: ExamOrder?, query: String): Boolean {
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        order?.let {
            if (it.doctor.name.lowercase(Locale.getDefault()).contains(lowerCaseQuery)) return true
            // An order with no createdAt is tested against the current date's text, so it can
            // match a date-fragment query. The formatted date is not lowercased, so its letters
            // match the lowercased query only where the case agrees.
            val orderDate = dateFormat.format(order.createdAt?.toDate() ?: Date())
            if (orderDate.contains(lowerCaseQuery)) return true
        }
        return false
    }
}
