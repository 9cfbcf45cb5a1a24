/*
 * Lists Place entries in the card layout that RequestPermissionUserAdapter also uses, showing each
 * place's image, its full name and an optional delete icon. It plugs into the base ListAdapter
 * through three hooks: holder creation and binding, getPosition (lookup by id) and matches
 * (filtering by name). Card taps call onItemClick and delete taps call onDelete, both with the
 * position from binding. The hideDelete value is fixed at construction and decides for the whole
 * list whether the icon is shown.
 */
package app.signature.place

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.allow.card.AllowDoctorCardView
import java.util.Locale

class PlaceAdapter(
    list: List<Place>,
    private val hideDelete: Int,
    private val placeListener: PlaceListener<Place>
) : ListAdapter<Place>(list, placeListener) {

    /**
     * Scans the current list in order and returns the index of the first entry with the same id,
     * or -1 when none has it. The argument must be a Place, or the cast throws.
     */
    override fun getPosition(`object`: Any?): Int {
        val place = `object` as Place
        var index = 0
        for (item in get()) {
            if (item.id == place.id)
                return index
            index++
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlaceViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_custom_allow_doctor_card_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A negative adapter position means the holder is not attached to an entry, so binding
        // stops here, as it does for a null entry.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) {
            return
        }
        val item = get()[adapterPosition] ?: return

        with(holder as PlaceViewHolder) {
            cardView.image.loadImage(null, imagePath = item.imageUrl)
            cardView.name.text = item.fullName
            // Only the value 1 hides the icon; 0 or any other number leaves it visible. GONE also
            // gives up its space in the card.
            cardView.imvDelete.visibility = if (hideDelete == 1) View.GONE else View.VISIBLE
            cardView.setOnClickListener { placeListener.onItemClick(item, position) }
            cardView.imvDelete.setOnClickListener { placeListener.onDelete(item, position) }

        }
    }

    override fun matches(item: Any?, query: String): Boolean {
        return matchesName(item as Place?, query)
    }

    fun matchesName(item: Place?, query: String): Boolean {
        // Makes a case-insensitive substring test on fullName using the default locale. For
        // example, query "ANA" matches "Santana Clinic". An empty query matches every non-null
        // place, and a null item never matches.
        val filterPattern = query.toLowerCase(Locale.getDefault())
        if (item != null) {
            val text = item.fullName.toLowerCase(Locale.getDefault())
            if (text.contains(filterPattern)) {
                return true
            }
        }
        return false
    }

    interface PlaceListener<T> : AdapterItemView<T> {
        fun onDelete(item: T, position: Int)
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: AllowDoctorCardView = itemView.findViewById(R.id.item_custom_allow_doctor_card_view)
    }

}
