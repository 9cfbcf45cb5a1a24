/*
 * Lists places with two card layouts, one for places whose type is "doctor" and one for all
 * others. getItemViewType picks the layout, onCreateViewHolder inflates it with its matching
 * holder, and onBindViewHolder fills in image, name, subtitle and phone button, hiding any field
 * the place lacks. Clicks on a card and on the doctor card's chat view go through
 * PlaceClickListener, which uses a numeric kind to choose between placeListener's onItemClick and
 * onChatClick. Images load with Glide, and a type-specific placeholder is shown while loading, on
 * error, and when a place has no image URL.
 */
package app.place.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.places.card.PlaceCompanyClickListener
import app.ui.places.card.PlaceDoctorClickListener
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.place.card.PlaceCompanyCardView
import br.com.brirebex.sauver.ui.view.place.card.PlaceDoctorCardView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * placeListener keeps the PlaceListener type so that PlaceClickListener, which reads it from the
 * adapter, can reach onChatClick.
 */
class PlaceListAdapter(
    items: MutableList<Place>,
    private val placeListener: PlaceListener<Place>
) : ListAdapter<Place>(items, placeListener) {

    class DoctorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: PlaceDoctorCardView = view.findViewById(R.id.item_custom_place_doctor_card_view)
    }

    class CompanyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: PlaceCompanyCardView = view.findViewById(R.id.item_custom_place_company_card_view)
    }

    // 1 = doctor card, 2 = company card
    override fun getItemViewType(position: Int): Int {
        // Only a type exactly equal to "doctor" gives 1; any other value, null included, gives the
        // company layout.
        val place = items[position] as Place
        return if (place.type == "doctor") 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 1 must match what getItemViewType returns, or the holder would look up a card
        // view id that the inflated layout does not contain.
        val cardView =
            if (viewType == 1) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_custom_place_doctor_card_view, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_custom_place_company_card_view, parent, false)
            }
        return if (viewType == 1)
            DoctorViewHolder(cardView)
        else
            CompanyViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Same guard as in other list binds: a negative adapterPosition or a null entry ends the
        // bind with the views unchanged.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) return
        val place: Place = items[adapterPosition] ?: return
        if (holder is DoctorViewHolder) {
            val cardView = holder.cardView

            // Image
            place.imageUrl?.also {
                Glide
                    .with(cardView.context)
                    .setDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.doctor_place_holder_light).error(R.drawable.doctor_place_holder_light))
                    .load(it)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in)).into(cardView.image)
            } ?: cardView.image.setImageResource(R.drawable.doctor_place_holder_light)

            // Name
            cardView.name.text = place.fullName

            // Subtitle
            place.specialty?.also {
                cardView.subtitle.text = it
                cardView.subtitle.visibility = View.VISIBLE
            } ?: run {
                cardView.subtitle.visibility = View.GONE
            }

            // Call button
            place.phone?.also {
                // The call button is shown only when a phone exists, and it gets a listener built
                // from that number and the card.
                cardView.call.visibility = View.VISIBLE
                cardView.call.setOnClickListener(PlaceDoctorClickListener(it, cardView))
            } ?: run {
                cardView.call.visibility = View.GONE
            }

            // On click listener
            cardView.setOnClickListener(PlaceClickListener(0, position, this, place))
            cardView.txtChat.setOnClickListener(PlaceClickListener(1, position, this, place))
        } else if (holder is CompanyViewHolder) {
            val cardView = holder.cardView

            // Image
            place.imageUrl?.also {
                Glide
                    .with(cardView.context)
                    .setDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.lab_avatar_placeholder_light).error(R.drawable.lab_avatar_placeholder_light))
                    .load(it)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in)).into(cardView.image)
            } ?: cardView.image.setImageResource(R.drawable.lab_avatar_placeholder_light)

            // Name
            cardView.name.text = place.fullName

            // Subtitle
            place.specialty?.also {
                cardView.subtitle.text = it
                cardView.subtitle.visibility = View.VISIBLE
            } ?: run {
                cardView.subtitle.visibility = View.GONE
            }

            // Call button
            place.phone?.also {
                // The company card uses its phone view where the doctor card uses call, but
                // follows the same show-or-hide rule.
                cardView.phone.visibility = View.VISIBLE
                cardView.phone.setOnClickListener(PlaceCompanyClickListener(it, cardView))
            } ?: run {
                cardView.phone.visibility = View.GONE
            }

            // On click listener
            cardView.setOnClickListener(PlaceClickListener(2, position, this, place))
        }
    }

    interface PlaceListener<T> : AdapterItemView<T> {
        fun onChatClick(place: Place, position: Int)
    }

    /**
     * Holds the kind, position and place fixed at bind time, so a click reports that bind's values
     * rather than looking the item up again.
     */
    class PlaceClickListener(
            private val kind: Int,
            private val position: Int,
            private val adapter: PlaceListAdapter,
            private val place: Place
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (kind) {
                // Kinds 0 and 2, the two card taps, both end in onItemClick; for example, a tap on
                // a company card at position 3 calls onItemClick(place, 3).
                2, 0 -> adapter.placeListener.onItemClick(place, position)
                1 -> adapter.placeListener.onChatClick(place, position)
                else -> throw NullPointerException()
            }
        }
    }

}
