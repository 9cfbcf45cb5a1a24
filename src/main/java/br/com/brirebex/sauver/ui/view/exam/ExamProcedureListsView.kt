/*
 * Shows exam procedure pages as a vertical list, and rows can ask to add to a page or to delete
 * it. Construction seeds one page numbered 1, so showItems builds the adapter at once, and later
 * calls only replace its items. Deletion refuses to drop the last page and reports an error to the
 * ListAction listener instead; otherwise it renumbers the other pages from 1 before removing the
 * row. An empty list swaps the list for a not-found message.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureItem
import br.com.brirebex.sauver.ui.view.InformationView

import app.exam.adapter.ExamProcedureListAdapter
import app.telemedicine.callback.CallListener
import app.preference.manager.listener.AdapterItemView

class ExamProcedureListsView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), AdapterItemView<ExamProcedureItem?>, ExamProcedureListAdapter.ExamProcedureListListener<ExamProcedureItem?> {

    var adapter: ExamProcedureListAdapter? = null

    lateinit var recycler: RecyclerView
    lateinit var itvInformation: InformationView
    var onAction: ListAction? = null

    init {
        inflate(context, R.layout.custom_exam_procedure_lists, this)
        recycler = findViewById(R.id.custom_exam_procedure_lists)
        itvInformation = findViewById(R.id.custom_exam_procedure_lists_information)
        itvInformation.visibility = GONE
        recycler.visibility = GONE
        // Seeding one page keeps the not-found message from showing at start.
        showItems(mutableListOf(ExamProcedureItem().apply { pageNumber = 1 }))
    }

    override fun onDelete(o: ExamProcedureItem?, position: Int) {

        // A null item makes this cast throw, so rows must always pass their item.
        val item = o as ExamProcedureItem

        // With no adapter yet, the size check is skipped, and the removal below does nothing.
        if (adapter != null) {

            val items = adapter!!.getItems()

            // The last remaining page cannot be removed
            if (items != null && items.size == 1) {
                val message = context.getString(R.string.custom_exam_procedure_lists_dialog_alert_page)
                onAction?.onError(UIErrorException(content = message))
                return
            }
        }

        // Renumber the pages that remain after the removal
        var page = 1
        // Items are matched by pageNumber, not by position. Each item whose number differs from
        // the deleted one gets the next number in list order. For pages 1, 2 and 3 with page 2
        // deleted, page 1 stays 1 and page 3 becomes 2, while the deleted item keeps 2 until it is
        // removed.
        adapter?.getItems()?.filterNotNull()?.forEach { n ->
            if (n.pageNumber != item.pageNumber) {
                n.pageNumber = page
                page++
            }
        }

        adapter?.removeItem(position)
        // The remaining pages were renumbered above, so their titles are redrawn too.
        adapter?.notifyDataSetChanged()
    }

    override fun onAddClick(o: ExamProcedureItem?, position: Int) {
        val item = o as ExamProcedureItem
        // Adding is handed to the listener with the item and its position; the list itself is not
        // changed here.
        onAction?.onItemSelected(item, position)
    }

    override fun onItemLongClick(o: ExamProcedureItem?, position: Int?) {
    }

    override fun onItemClick(o: ExamProcedureItem?, position: Int?) {
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_exam_procedure_lists_not_title)
            val message = context.getString(R.string.custom_exam_procedure_lists_not_found)
            // showRecycler runs first and hides the information view, then the list is hidden and
            // the information view is refilled and shown again.
            showRecycler()
            recycler.visibility = GONE
            itvInformation.title = title
            itvInformation.content = message
            itvInformation.visibility = VISIBLE
        } else {
            showRecycler()
        }
    }

    fun showItems(examProcedureItems: List<ExamProcedureItem>) {

        // An empty list never reaches the adapter, so an existing adapter keeps its old items
        // behind the message.
        if (examProcedureItems.isEmpty()) {
            onEmptyChanged(true)
            return
        }

        showRecycler()

        adapter.let {

            if (it == null) {
                adapter = ExamProcedureListAdapter(ArrayList<ExamProcedureItem?>(examProcedureItems), this)
                val layout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recycler.layoutManager = layout
                recycler.isFocusable = false
                recycler.isFocusableInTouchMode = false
                recycler.adapter = adapter
            } else {
                it.updateItems(examProcedureItems)
            }
        }
    }

    fun showRecycler() {
        itvInformation.visibility = GONE
        recycler.visibility = VISIBLE
    }

    /**
     * Extends CallListener, whose onError receives the last-page error from onDelete.
     */
    interface ListAction : CallListener {
        fun onItemSelected(item: ExamProcedureItem, position: Int)
    }
}
