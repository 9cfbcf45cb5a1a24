/*
 * Shows a paged, searchable list of Medicament records in a frame that switches between a shimmer
 * placeholder, a RecyclerView and an InformationView. searchMedicaments drives it: it stores the
 * query, can clear the adapter, scroll listener and shared pagination state, then asks
 * Medicament.search for the next 20 results after the last stored document snapshot. The callback
 * moves that snapshot forward and marks when the data is finished. It then builds the adapter on
 * the first page, or hands results to posted runnables. Item clicks either open a dosage dialog or
 * go straight to onAction, depending on the dosageActive flag read from XML.
 */
package br.com.brirebex.sauver.ui.view.medicament

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.listener.AdapterItemView
import app.attr.AttrIds
import app.data.callbacks.ListCallback
import app.dialog.dosage.MedicamentDosageDialog
import app.scroll.EndlessScrollListener
import app.ui.adapter.medicament.MedicamentAdapter
import app.ui.medicament.MedicamentSelectionCallback
import app.ui.medicament.MedicamentsInsertRunnable
import app.ui.medicament.MedicamentsResultRunnable
import app.ui.medicament.MedicamentsScrollListener
import app.util.ErrorMapper
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.PaginationDataFirestore
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class MedicamentsView(context: Context, attrs: AttributeSet?) : FrameLayout (context, attrs), AdapterItemView<Medicament> {

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView

    var adapter: MedicamentAdapter? = null
    var scrollListener: EndlessScrollListener? = null
    var onAction: OnMedicamentActionListener? = null

    /**
     * Shared paging state: the document snapshot used as the query cursor, plus the isActive,
     * isBegin and isFinished flags that searchMedicaments reads and writes.
     */
    val pagination = PaginationDataFirestore()
    /**
     * Holds the most recent query and is assigned before any request is made.
     */
    var searchQuery = ""
    /**
     * When true, clicks open MedicamentDosageDialog instead of reporting directly to onAction; it
     * stays false when the view has no XML attributes.
     */
    var dosageActive = false

    init {
        inflate(context, R.layout.custom_medicaments, this)

        if (attrs != null) {
            // Index 0 of the styled array is read as a boolean that defaults to false; recycle
            // frees the TypedArray and must come after the read.
            val array = context.obtainStyledAttributes(attrs, AttrIds.medicamentsView)
            dosageActive = array.getBoolean(0, false)
            array.recycle()
        }

        recycler = findViewById(R.id.custom_medicaments)
        sflPlaceholder = findViewById(R.id.custom_medicaments_placeholder)
        itvInformation = findViewById(R.id.custom_medicaments_information)
    }

    override fun onItemLongClick(item: Medicament, position: Int?) {
        val medicament = item as Medicament?
    }

    override fun onItemClick(item: Medicament, position: Int?) {
        val medicament = item as Medicament
        // The position is required here because it is passed on to the dialog callback or to
        // onAction.
        val p = position!!

        // With dosage on, MedicamentSelectionCallback finishes the selection after the dialog; the
        // view's context must be an Activity for the cast to succeed.
        if (dosageActive) {
            val dialog = MedicamentDosageDialog()
            dialog.create((this.context as Activity), callback = MedicamentSelectionCallback(this, medicament, p))
            dialog.applyWindowPosition()
        } else {
            // Without the dosage step, the detail string is empty.
            onAction?.onMedicamentAction(medicament, "", p)
        }
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            showInformation(context.getString(R.string.custom_medicaments_not_title), context.getString(R.string.custom_medicaments_not_found))
        } else {
            showList()
        }
    }

    /**
     * showList hides the placeholder and stops the shimmer, then the recycler is hidden again so
     * only the information view stays visible.
     */
    fun showInformation(title: String, content: String?) {
        showList()

        recycler.visibility = View.GONE

        itvInformation.title = title
        itvInformation.content = content
        itvInformation.visibility = View.VISIBLE
    }

    fun searchMedicaments(query: String, isResetList: Boolean) {
        searchQuery = query
        // A reset clears the scroll listener, the adapter items and the cursor, so the next
        // response is handled as a first page.
        if (isResetList) {
            scrollListener?.reset()
            adapter?.clear()
            pagination.reset()
        }

        // The shimmer is shown only when no paged load is active, so loading more rows while
        // scrolling keeps the list on screen.
        if (!(pagination.isActive)) {
            itvInformation.visibility = View.GONE

            sflPlaceholder.visibility = View.VISIBLE
            recycler.visibility = View.GONE

            sflPlaceholder.startShimmer()
        }

        pagination.isActive = true

        // Requests up to 20 items after the stored cursor; a null cursor starts from the
        // beginning.
        Medicament().search(query, pagination.lastDocumentSnapshot, 20L, object: ListCallback<Medicament> {
            override fun onSuccess(data: MutableList<Medicament>) {
                // Remember the last loaded document; the end is reached when no new one arrives
                val originalLastDocument = pagination.lastDocumentSnapshot
                // Example: a page of 20 items stores the 20th item's snapshot, while an empty page
                // stores null.
                pagination.lastDocumentSnapshot = if (data.isEmpty()) null else data[data.size - 1].documentSnapshot
                // The data is finished when nothing came back, or when the new last document has
                // the same id as the previous cursor, meaning no progress was made.
                if (pagination.lastDocumentSnapshot == null || originalLastDocument != null && originalLastDocument.id == pagination.lastDocumentSnapshot!!.id) {
                    pagination.isFinished = true
                }

                // Only the first response after a reset reaches the code below; later pages are
                // appended by MedicamentsInsertRunnable, posted to the recycler's queue.
                if (pagination.isBegin) {
                    val currentAdapter = adapter
                    if (currentAdapter != null) {
                        recycler.post(MedicamentsInsertRunnable(currentAdapter, this@MedicamentsView, data))
                    }
                    return
                }
                pagination.isBegin = true

                // An empty first page shows the not-found message instead of the list.
                if (data.isEmpty()) {
                    onEmptyChanged(true)
                    return
                }

                showList()

                // The adapter, layout manager and divider are set up only once; a first page after
                // a reset goes to MedicamentsResultRunnable instead.
                if (adapter == null) {
                    adapter = MedicamentAdapter(data, this@MedicamentsView)
                    val managerLayout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                    recycler.layoutManager = managerLayout
                    recycler.setFocusable(false)
                    recycler.setFocusableInTouchMode(false)
                    // The value 1 is DividerItemDecoration.VERTICAL, which draws a divider between
                    // rows.
                    recycler.addItemDecoration(DividerItemDecoration(
                        this@MedicamentsView.recycler.context,
                        1
                    ))
                    // The endless-scroll listener is attached only while pagination is active, and
                    // searchMedicaments resets it.
                    if (pagination.isActive) {
                        scrollListener = MedicamentsScrollListener(this@MedicamentsView, managerLayout, managerLayout)
                        recycler.addOnScrollListener(scrollListener!!)
                    }
                    recycler.setAdapter(adapter)
                } else {
                    recycler.post(MedicamentsResultRunnable(this@MedicamentsView, data))
                }
            }

            override fun onError(exception: Exception) {
                // Errors are mapped to a user-facing message and shown with no content line.
                showInformation(ErrorMapper.toUIErrorException(exception).content, null)
            }
        })
    }

    fun showList() {
        itvInformation.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }

    interface OnMedicamentActionListener {
        fun onMedicamentAction(medicament: Medicament, detail: String = "", positon: Int = defaultCode)
    }

    companion object {
        /**
         * Default position passed to onMedicamentAction when the caller omits it.
         */
        const val defaultCode = 0
    }
}
