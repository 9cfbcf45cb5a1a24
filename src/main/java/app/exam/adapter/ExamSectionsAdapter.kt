/*
 * Binds each exam section to a card that holds one child card per exam item, showing its name,
 * status icon, values and an optional bookmark icon. onBindViewHolder reads a section from the
 * inherited items list, clears the section card's lnlItems container and fills it again item by
 * item, so recycled cards never keep an earlier section's rows. A click on the section card goes
 * to the inherited listener's onItemClick. Item actions arrive through the section card's onAction
 * and are passed on, together with the section, to ExamSectionListener.onItemAction. An item
 * card's icons and values are filled in only when the preferences hold a session user.
 */
package app.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import exam.item.view.card.BookmarkClickForwarder
import exam.item.view.card.ExamItemCardClickListener
import exam.item.view.card.ExamItemCardView
import exam.item.view.card.ExamItemOptionCardView
import app.preference.access.getPreferenceManager
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import app.prefs.PreferenceManager
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamSectionAndItems
import br.com.brirebex.sauver.ui.view.exam.valuated.card.ExamSectionItemCardView

/**
 * exam is used only to compare its owner with the session user before showing bookmarks;
 * sectionListener is kept under its own type because onItemAction is called through it.
 */
public class ExamSectionsAdapter(
    private val exam: Exam,
    items: MutableList<ExamSectionAndItems>,
    private val sectionListener: ExamSectionListener<ExamSectionAndItems>
) : ListAdapter<ExamSectionAndItems>(items, sectionListener) {

    /**
     * Looks up the section card once, when the holder is created, so binds reuse the reference.
     */
    public class ExamSectionViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        public val cardView: ExamSectionItemCardView = view.findViewById(R.id.item_custom_exam_section_item_card_view)
    }

    /**
     * Adds item-level actions to the plain click callback. For bookmarks, selected is the item's
     * current bookmarked flag.
     */
    public interface ExamSectionListener<T> : AdapterItemView<T> {
        public fun onItemAction(section: ExamSectionAndItems, item: ExamItem, selected: Boolean)
    }

    /**
     * There is one view type, so every holder gets the same layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_exam_section_item_card_view, parent, false)
        return ExamSectionViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the holder's current adapterPosition, not the position argument; a negative value
        // means the holder has no position, and the bind then stops without touching the views, as
        // it does for a null entry.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) return
        val section: ExamSectionAndItems = items[adapterPosition] ?: return
        val examSectionHolder = holder as ExamSectionViewHolder
        val cardView = examSectionHolder.cardView

        cardView.txtName.text = section.section.name.value
        // A recycled holder still has the child cards from its previous bind; without this call
        // the new items would be appended after them.
        cardView.lnlItems.removeAllViews()
        section.items.forEach { item ->
            val itemCard = ExamItemCardView(cardView.context)

            // Read for every item; when no user is stored, the item card is still added and gets
            // its listener, but no icons, name or values are set on it.
            val sessionUser = getPreferenceManager(PreferenceManager.getInstance()).user

            if (sessionUser != null) {

                itemCard.user = sessionUser

                // Remove all views from items layout
                itemCard.lnlItems.removeAllViews()

                // Bookmark icon
                itemCard.imvBookmark.setOnClickListener(BookmarkClickForwarder(itemCard))

                // Status icon
                val statusIcon = when (item.status) {
                    "kNormal" -> R.drawable.drop_of_blood_icon_ok_32_light_full_only
                    "kMedium" -> R.drawable.drop_of_blood_icon_warning_24_light
                    "kHigh" -> R.drawable.drop_of_blood_icon_danger_32_light_full_only
                    else -> R.drawable.drop_of_blood_icon_unknown_32_light_full_only
                }
                // Any status other than the three listed codes, null included, gets the unknown
                // icon.
                itemCard.imvStatus.setImageResource(statusIcon)

                // Set bookmark icon visibility and icon
                if (item.bookmarkable && item.type == "number" && exam.userId == itemCard.user?.id) {
                    itemCard.imvBookmark.setImageResource(if (item.bookmarked) R.drawable.bookmarked_light else R.drawable.bookmark_light)
                    itemCard.imvBookmark.visibility = View.VISIBLE
                } else {
                    itemCard.imvBookmark.visibility = View.INVISIBLE
                }

                // Name text
                if (item.name.value == "") {
                    // GONE, unlike INVISIBLE, frees the space, so an unnamed item starts with its
                    // values.
                    itemCard.txtName.visibility = View.GONE
                } else {
                    itemCard.txtName.text = item.name.value
                    itemCard.txtName.visibility = View.VISIBLE
                }

                // Values
                when(item.type) {
                    "text" -> {
                        // The last argument is false for the first value and true for the second,
                        // which also takes its reference text from buildReferenceText2.
                        itemCard.addTextOrNumberItem(item.valueTxt, itemCard.buildReferenceText(item), false)
                    }
                    "select" -> {
                        itemCard.lnlItems.addView(ExamItemOptionCardView(itemCard.context).apply {
                            this.bindSelected(item, true)
                        })
                    }
                    "number" -> {
                        // Example: valueNumber 5.0 with unit "mg/dL" renders as "5.00 mg/dL"; the
                        // value is always rounded to two decimals.
                        itemCard.addTextOrNumberItem("%.2f %s".format(item.valueNumber, item.unit), itemCard.buildReferenceText(item), false)
                    }
                }
                // The second value is rendered under the first one, with its own type taken from
                // type2.
                if (item.has2Values) {
                    when(item.type2) {
                        "text" -> {
                            itemCard.addTextOrNumberItem(item.valueTxt2, itemCard.buildReferenceText2(item), true)
                        }
                        "select" -> {
                            itemCard.lnlItems.addView(ExamItemOptionCardView(itemCard.context).apply {
                                this.bindSelected(item, false)
                                // Adicionar uma margem superior para separá-lo do item selecionado acima
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    // The top margin is 10 dp, converted to pixels for the current
                                    // display density.
                                    setMargins(itemCard.left, AndroidUtils.dpToPixels(itemCard.context, 10).toInt(), itemCard.right, itemCard.bottom)
                                }
                            })
                        }
                        "number" -> {
                            // A second number without its own unit is shown with the first value's
                            // unit.
                            val unit = item.unit2 ?: item.unit
                            itemCard.addTextOrNumberItem("%.2f %s".format(item.valueNumber2, unit), itemCard.buildReferenceText2(item), true)
                        }
                    }
                }
            }

            // onAction is read at click time, so the listener assigned after this loop is the one
            // called. It gets the item's current bookmarked flag, which the view toggles.
            itemCard.bookmarkOnClickListener = ExamItemCardClickListener(cardView, item)

            // Child cards are added in the order of section.items.
            cardView.lnlItems.addView(itemCard)
        }

        // The click reports the position captured during this bind, not the holder's position at
        // click time.
        cardView.setOnClickListener {
            this.listener.onItemClick(section, position)
        }
        // Replaced on every bind, so a recycled card reports actions for the section it currently
        // shows.
        cardView.onAction = object: ExamSectionItemCardView.OnItemActionListener {
            override fun onItemAction(item: ExamItem, selected: Boolean) {
                this@ExamSectionsAdapter.sectionListener.onItemAction(section, item, selected)
            }
        }
    }

}
