/*
 * Lists RequestPermissionUser entries in the same card layout as PlaceAdapter, but each card shows
 * the sender's image and name. The delete icon keeps the visibility its layout gives it. Binding
 * reads the entry by adapter position from the base ListAdapter's get() list. Card taps go to
 * onItemClick and delete taps to onDelete, both with the bound position. getPosition and matches
 * give the base class lookup by id and filtering by sender name.
 */
package app.signature.place

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.view.allow.card.AllowDoctorCardView
import java.util.Locale

class RequestPermissionUserAdapter(
        list: List<RequestPermissionUser>,
        private val requestListener: RequestListener<RequestPermissionUser>)
    : ListAdapter<RequestPermissionUser>(list, requestListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        return RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_allow_doctor_card_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The adapter position is negative when the holder is not tied to an entry, and nothing is
        // bound then.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) {
            return
        }

        // A null entry leaves the holder unchanged.
        val item = get()[adapterPosition] ?: return

        (holder as RequestViewHolder).apply {
            cardView.image.loadImage(null, imagePath = item.sender.imageUrl)
            cardView.name.text = item.sender.name
            cardView.setOnClickListener { requestListener.onItemClick(item, position) }
            cardView.imvDelete.setOnClickListener { requestListener.onDelete(item, position) }
        }
    }

    /**
     * Returns the index of the first entry whose id equals the argument's id, or -1. Objects with
     * the same id count as the same request. The argument must be a RequestPermissionUser, or the
     * cast throws.
     */
    override fun getPosition(`object`: Any?): Int {
        val `object` = `object` as RequestPermissionUser
        var index = 0
        for (item in get()) {
            if (item.id == `object`.id)
                return index
            index++
        }
        return -1
    }

    override fun matches(item: Any?, query: String): Boolean {
        return matchesName(item as RequestPermissionUser?, query)
    }

    private fun matchesName(item: RequestPermissionUser?, query: String): Boolean {
        // Both sides are lowercased with the default locale before a substring test. For example,
        // query "SOUZA" matches sender "Maria Souza". An empty query matches every non-null item,
        // and a null item returns false.
        val filterPattern = query.lowercase(Locale.getDefault())
        if (item != null) {
            val text = item.sender.name.lowercase(Locale.getDefault())
            return text.contains(filterPattern)
        }
        return false
    }

    /**
     * Adds delete taps to the item-click contract inherited from AdapterItemView.
     */
    interface RequestListener<T> : AdapterItemView<T> {
        fun onDelete(item: T, position: Int)
    }

    class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: AllowDoctorCardView = itemView.findViewById(R.id.item_custom_allow_doctor_card_view)
    }

}
