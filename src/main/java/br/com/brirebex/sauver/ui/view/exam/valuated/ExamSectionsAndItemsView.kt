/*
 * Shows exam sections in a recycler, with a shimmer placeholder and an information panel as the
 * other states, and toggles an item's bookmark through a remote function call. As an
 * ExamSectionListener it receives clicks, item actions and emptiness changes. On an item action it
 * sends an add or remove request. On success it flips the item's flag, redraws that section's row,
 * publishes a health-data change and tells onAction. Callers set adapter and onAction; the styled
 * attribute only sets expandable.
 */
package br.com.brirebex.sauver.ui.view.exam.valuated

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.attr.AttrIds
import app.functions.call.FunctionCaller
import app.functions.response.FunctionRequest
import app.functions.response.ResponseDefaultCallback
import app.functions.response.ResponseDefaultForwarder
import app.exam.adapter.ExamSectionsAdapter
import app.observers.HealthDataChangedFlag

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamSectionAndItems
import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault
import br.com.brirebex.sauver.ui.view.InformationView

import com.facebook.shimmer.ShimmerFrameLayout

class ExamSectionsAndItemsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ExamSectionsAdapter.ExamSectionListener<ExamSectionAndItems> {

    companion object {
        const val DEFAULT_COUNT = 0
    }

    var adapter: ExamSectionsAdapter? = null
    var exam: Exam? = null
    var expandable = false
    var onAction: OnActionListener? = null

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView

    init {
        inflate(context, R.layout.custom_exam_sections_and_items, this)

        attrs?.let {
            // Index 0 is the first attribute of AttrIds.examSectionsAndItemsAttrs; without it
            // expandable stays false, and recycle returns the TypedArray for reuse.
            val typedArray = context.obtainStyledAttributes(attrs, AttrIds.examSectionsAndItemsAttrs)
            expandable = typedArray.getBoolean(0, false)
            typedArray.recycle()
        }

        // Initialize and custom Views.
        recycler = findViewById(R.id.custom_exam_sections_and_items)
        sflPlaceholder = findViewById(R.id.custom_exam_sections_and_items_placeholder)
        itvInformation = findViewById(R.id.custom_exam_sections_and_items_information)
    }

    override fun onItemClick(section: ExamSectionAndItems, position: Int?) {
        with(section as ExamSectionAndItems) {
        }
    }

    override fun onItemLongClick(section: ExamSectionAndItems, position: Int?) {
        with(section as ExamSectionAndItems) {
        }
    }

    override fun onItemAction(
        section: ExamSectionAndItems,
        item: ExamItem,
        isBookmarked: Boolean
    ) {
        // The listener's cancel runs before every action, even when no request follows.
        onAction?.cancel()
        val refId = item.refId
        // Items without a refId are skipped silently, with no request and no other callback.
        // Otherwise isBookmarked false sends the add call and true sends the remove call.
        if (refId != null) {
            // Make request.
            FunctionCaller(ResponseDefault::class.java).callFunction(
                if (!isBookmarked) "exams-addUserHealthData" else "exams-removeUserHealthData",
                FunctionRequest(refId),
                ResponseDefaultForwarder(object : ResponseDefaultCallback {
                    // The local flag flips only after the call succeeds; for example, isBookmarked
                    // false sends the add call and leaves bookmarked true.
                    override fun onResponse(response: ResponseDefault?) {
                        // Add to the object.
                        item.bookmarked = !isBookmarked

                        // Update adapter.
                        adapter?.let {
                            // indexOf uses equals, so a section or item no longer in the adapter's
                            // lists leaves the rows untouched while the flag, flag publish and
                            // listener still update.
                            val sectionIndex = it.items.indexOf(section)
                            if (sectionIndex >= 0) {
                                val itemIndex = it.items[sectionIndex].items.indexOf(item)
                                if (itemIndex >= 0) {
                                    it.items[sectionIndex].items[itemIndex] = item
                                    // Only the containing section row is redrawn, with the section
                                    // passed as the change payload.
                                    it.notifyItemChanged(sectionIndex, it.items[sectionIndex])
                                }
                            }
                        }

                        // The home health-data cards observe HealthDataChangedFlag and reload.
                        HealthDataChangedFlag.getInstance().publish(true)
                        onAction?.onSuccess()
                    }

                    // On failure the item's flag and the adapter stay as they were; only the
                    // listener hears of it.
                    override fun onError(exception: Exception) {
                        onAction?.onError(exception)
                    }
                })
            )
        }
    }

    /**
     * Empty swaps in the not-found title and message, and non-empty restores the list.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_exam_sections_and_items_not_found_title)
            val content = context.getString(R.string.custom_exam_sections_and_items_not_found)
            showInformation(title, content)
        } else {
            showContent()
        }
    }

    fun showInformation(title: String?, content: String?) {
        // Going through showContent first stops the shimmer and hides the placeholder; hiding the
        // recycler afterwards leaves only the panel.
        showContent()
        recycler.visibility = View.GONE
        itvInformation.title = title
        itvInformation.content = content
        itvInformation.visibility = View.VISIBLE
    }

    /**
     * This is the loaded state: recycler shown, information panel and placeholder hidden, shimmer
     * stopped.
     */
    fun showContent() {
        itvInformation.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }

    interface OnActionListener {
        fun onSuccess()
        fun cancel()
        fun onError(exception: Exception)
    }
}
