/*
 * Searches exam procedures through a cloud function call and shows the hits, with a shimmer
 * placeholder while the first page loads. Nothing loads at construction: callers run
 * loadProcedures, which can clear the adapter, scroll listener and pagination before asking for a
 * page. Results go to a search callback created with this view, and onEmptyChanged chooses between
 * the list and a not-found message. Tapping a hit passes it to the ProcedureAction listener.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.PaginationDataOnCall
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.ExamProcedureQuery
import br.com.brirebex.sauver.ui.view.InformationView

import com.facebook.shimmer.ShimmerFrameLayout

import app.exam.adapter.ExamProcedureSearchAdapter
import app.functions.call.FunctionCaller
import app.functions.response.SearchHitsForwarder
import app.ui.adapter.ExamProceduresSearchCallback
import app.scroll.EndlessScrollListener
import app.telemedicine.callback.CallListener
import app.preference.manager.listener.AdapterItemView

class ExamProceduresView(context: Context?, attrs: AttributeSet?) :
    FrameLayout(context, attrs), AdapterItemView<ExamProcedure> {

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView

    var presenter: ExamProcedureSearchAdapter? = null
    var request: EndlessScrollListener? = null
    /**
     * Its size decides whether loadProcedures shows the placeholder; a reset load clears it before
     * that check.
     */
    val pagination = PaginationDataOnCall()
    var onAction: ProcedureAction? = null
    /**
     * Holds the last query passed to loadProcedures.
     */
    var query = ""

    init {
        inflate(context, R.layout.custom_exam_procedures, this)
        recycler = findViewById(R.id.custom_exam_procedures)
        sflPlaceholder = findViewById(R.id.custom_exam_procedures_placeholder)
        itvInformation = findViewById(R.id.custom_exam_procedures_information)
    }

    override fun onItemLongClick(o: ExamProcedure, position: Int?) {
    }

    override fun onItemClick(o: ExamProcedure, position: Int?) {
        val procedure = o as ExamProcedure
        onAction?.onProcedureSelected(procedure)
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_exam_procedures_not_title)
            showMessage(title, context.getString(R.string.custom_exam_procedures_not_found))
        } else {
            showContent()
        }
    }

    /**
     * Goes through showContent to leave the loading state, then hides the list so the title and
     * message stand alone.
     */
    fun showMessage(title: String, message: String?) {
        showContent()
        recycler.visibility = GONE
        itvInformation.title = title
        itvInformation.content = message
        itvInformation.visibility = VISIBLE
    }

    fun showContent() {
        itvInformation.visibility = GONE
        recycler.visibility = VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = GONE
    }

    interface ProcedureAction : CallListener {
        fun onProcedureSelected(procedure: ExamProcedure)
    }

    companion object {
        const val DEFAULT_PAGE = 0

        @JvmStatic
        fun loadProcedures(
            view: ExamProceduresView,
            query: String = "",
            page: Long = DEFAULT_PAGE.toLong(),
            reset: Boolean = false
        ) {
            if (reset) {
                // All three are cleared before the size check below, so the placeholder check sees
                // the cleared pagination.
                view.request?.reset()
                view.presenter?.clear()
                view.pagination.reset()
            }

            // Show the placeholder only while the first page is loading
            if (view.pagination.size == 0L) {
                view.itvInformation.visibility = View.GONE
                view.sflPlaceholder.visibility = View.VISIBLE
                view.recycler.visibility = View.GONE
                view.sflPlaceholder.startShimmer()
            }

            // The query is stored before the call, so it is already set when results arrive.
            view.query = query
            val pageQuery = ExamProcedureQuery(query, page)
            val callback = ExamProceduresSearchCallback(view)
            // The response is read as SearchHits and handed to the callback through
            // SearchHitsForwarder.
            FunctionCaller(SearchHits::class.java)
                .callFunction(
                    "search-listTussCall",
                    pageQuery, SearchHitsForwarder(callback)
                )
        }
    }
}
