/*
 * Shows prescriptions in a RecyclerView either as compact cards with a date or as vertical cards
 * with the doctor's photo, name and date, the kind being fixed for every row by the constructor's
 * viewType. Taps go to the inherited itemClickListener. Filtering runs each prescription through
 * matchesFilter, which compares a lowercased query against the doctor name and against the date
 * formatted with dateFormat, and hands the matches to submitList.
 */
package card.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import app.text.helpers.TextHelper
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.ui.view.prescript.card.PrescriptionCardView
import br.com.brirebex.sauver.ui.view.prescript.card.PrescriptionVerticalCardView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrescriptionAdapter(list: MutableList<Prescription>, val viewType: Int, listener: AdapterItemView<Prescription>)  : ListAdapter<Prescription>(list, listener) {

    /**
     * The pattern comes from a string resource and the default locale; it is used only for filter
     * matching, while each card formats its shown date with its own dateFormat.
     */
    var dateFormat = SimpleDateFormat(Application.instance.appContext.getString(R.string.format_date_simple), Locale.getDefault())

    /**
     * Same linear scan as for medicaments but keyed on id; the first match wins and -1 means
     * absent.
     */
    override fun indexOfItem(item: Prescription): Int {
        var position = 0
        items.forEach {
            if (it.id == item.id) {
                return position
            }
            position++
        }
        return -1
    }

    /**
     * The viewType parameter is ignored in favour of the property; both agree because
     * getItemViewType returns that property for every position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view type of 1 selects the plain card, anything else the vertical card
        return when (this.viewType) {
            1 -> PrescriptionCardViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_custom_prescription_card_view, parent, false)
            )
            else -> PrescriptionVerticalViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_custom_prescription_vertical_card_view, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int) = viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding when the holder has no current adapter position.
        val index = holder.adapterPosition
        if (index < 0) return

        items[index]?.let { item ->
            when (holder) {
                is PrescriptionCardViewHolder -> {
                    val card = holder.card
                    val createdAt = item.createdAt
                    // The else branch sets VISIBLE again because a recycled card may have been
                    // hidden for an earlier prescription without a date.
                    if (createdAt == null) {
                        card.dateView.visibility = View.GONE
                    } else {
                        card.dateView.text = card.dateFormat.format(createdAt.toDate())
                        card.dateView.visibility = View.VISIBLE
                    }
                    card.setOnClickListener {
                        itemClickListener?.onItemClick(item, position)
                    }
                }
                is PrescriptionVerticalViewHolder -> {
                    val card = holder.card
                    val imageUrl = item.doctor.imageUrl
                    val requestOptions = TextHelper.placeholderOptions(
                        R.drawable.doctor_place_holder_light,
                        R.drawable.doctor_place_holder_light
                    )
                    // Load the doctor's photo with a fade-in into the round image
                    val requestManager = Glide.with(card.context)
                    // Default options apply to every later request from this manager, which
                    // Glide.with may hand to other cards too, so they are set under its lock
                    // before the drawable request is built.
                    synchronized(requestManager) {
                        requestManager.applyDefaultRequestOptions(requestOptions)
                    }
                    val requestBuilder = requestManager.asDrawable()
                    requestBuilder.load(imageUrl)
                    requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    // into starts the request, so it comes after load and transition.
                    requestBuilder.into(card.imageView)
                    val createdAt = item.createdAt
                    if (createdAt == null) {
                        card.dateView.visibility = View.GONE
                    } else {
                        card.dateView.text = card.dateFormat.format(createdAt.toDate())
                        card.dateView.visibility = View.VISIBLE
                    }
                    // The doctor prefix is added only when the name lacks it; if the resource were
                    // "Dr.", "Ana Lima" shows as "Dr. Ana Lima" while "Dr. Ana Lima" is kept
                    // unchanged.
                    card.nameView.text =
                        if (item.doctor.name.contains(card.context.getString(R.string.doctor))) {
                            item.doctor.name
                        } else {
                            "%s %s".format(
                                card.context.getString(R.string.doctor),
                                item.doctor.name
                            )
                        }
                    card.setOnClickListener {
                        itemClickListener?.onItemClick(item, position)
                    }
                }
            }
        }
    }

    /**
     * Both sides are lowercased with the default locale, and a null item never matches. A
     * prescription with no createdAt is compared using the current date, so a query equal to
     * today's formatted date also matches undated items.
     */
    override fun matchesFilter(item: Prescription?, filter: String): Boolean {
        val lowerCaseFilter = filter.lowercase(Locale.getDefault())
        if (item == null) return false
        val doctorNameMatches = item.doctor.name.lowercase(Locale.getDefault()).contains(lowerCaseFilter)

        val dateFiltered = dateFormat.format(item.createdAt?.toDate() ?: Date()).contains(lowerCaseFilter)

        return doctorNameMatches || dateFiltered
    }

    /**
     * Keeps the original order; an empty filter is contained in every string, so every
     * prescription passes.
     */
    fun filterPrescriptions(unfilteredList: MutableList<Prescription>, filter: String) {
        val filteredList = mutableListOf<Prescription>()
        unfilteredList.forEach { item ->
            if (matchesFilter(item, filter)) {
                filteredList.add(item)
            }
        }
        submitList(filteredList)
    }

    class PrescriptionCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: PrescriptionCardView = itemView.findViewById(R.id.item_custom_prescription_card_view)
    }

    class PrescriptionVerticalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: PrescriptionVerticalCardView = itemView.findViewById(R.id.item_custom_prescription_vertical_card_view)
    }
}
