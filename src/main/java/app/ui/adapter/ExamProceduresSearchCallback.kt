/*
 * Receives exam-procedure search hits and drives the list and paging of ExamProceduresView. The
 * first response builds the adapter, layout manager, divider and scroll listener, or replaces the
 * items of an existing adapter, or shows the empty state. Later responses are posted to the
 * RecyclerView as an ExamProceduresAppendTask. Every response then advances pagination, which
 * ExamProceduresScrollListener reads to request the next page.
 */
package app.ui.adapter

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.exam.adapter.ExamProcedureSearchAdapter
import app.functions.response.SearchHitsCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.ui.view.exam.ExamProceduresView

class ExamProceduresSearchCallback(private val view: ExamProceduresView)
    : SearchHitsCallback {

    /**
     * pagination.size stays zero until a response arrives (its total, or the count loaded so far
     * when it has none), so zero marks a first page. It either sets up the list or shows the
     * empty state.
     */
    override fun onHits(hits: SearchHits) {
        when (view.pagination.size) {
            0L -> {
                val procedures: List<ExamProcedure> = hits.hitsInObjects(ExamProcedure::class.java)

                when {
                    procedures.isEmpty() -> {
                        view.onEmptyChanged(true)
                    }
                    else -> {
                        view.showContent()
                        val presenter = view.presenter

                        when (presenter) {
                            // The adapter, decoration and scroll listener are created only on this
                            // branch. A later first page with an existing presenter reuses them
                            // through setItems, so no second divider or scroll listener is added.
                            null -> {
                                view.presenter = ExamProcedureSearchAdapter(
                                    procedures,
                                    view)
                                val manager = LinearLayoutManager(view.context,
                                    LinearLayoutManager.VERTICAL, false)
                                view.recycler.layoutManager = manager
                                view.recycler.isFocusable    = false
                                view.recycler.isFocusableInTouchMode    = false
                                view.recycler.addItemDecoration(DividerItemDecoration(view.recycler.context, DividerItemDecoration.VERTICAL))
                                // Stored on the view as request, so the registered listener can be
                                // reached from the view after setup.
                                view.request = ExamProceduresScrollListener(view = view,
                                    manager  = manager,
                                    layout   = manager)
                                view.recycler.addOnScrollListener(view.request!!)
                                view.recycler.adapter = view.presenter
                            }
                            else -> {
                                presenter.setItems(procedures)
                            }
                        }
                    }
                }
            }
            else -> {
                // A page after the first never touches the empty state. With no presenter, its
                // hits are dropped, but pagination below still advances.
                val procedures: MutableList<ExamProcedure> = hits.hitsInObjects(ExamProcedure::class.java)
                val adapter = view.presenter
                when (adapter) {
                    null -> Unit
                    else -> {
                        // Posting runs the placeholder removal and the append later on the
                        // RecyclerView's message queue, instead of changing the adapter inside
                        // this callback.
                        view.recycler.post(ExamProceduresAppendTask(adapter = adapter, view = view, items = procedures))
                    }
                }
            }
        }

        // When total is null, the size is derived from items loaded so far. Example: from = 20
        // with 10 hits and total 57 gives size 57 and from 30. With total null, size becomes 20 +
        // 10 = 30.
        view.pagination.size = hits.total ?: (view.pagination.from + hits.hitsHash.size)
        // from counts the hits received so far and is the offset for the next request.
        view.pagination.from += hits.hitsHash.size
    }

    override fun onError(e: Exception) {
        val error = ErrorMapper.toUIErrorException(e).content
        // Pagination is left unchanged on error.
        view.showMessage(error, null)
    }
}
