/*
 * Endless-scroll hook for the procedure list. When EndlessScrollListener asks for more and
 * pagination is not on its last page, it appends a null row to the presenter's items as a loading
 * placeholder. It then notifies the adapter and requests the next page starting at
 * pagination.from. Without a presenter, nothing happens.
 */
package app.ui.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import app.scroll.EndlessScrollListener
import br.com.brirebex.sauver.ui.view.exam.ExamProceduresView

class ExamProceduresScrollListener(private val view: ExamProceduresView,
                                   manager: LinearLayoutManager,
                                   layout: LinearLayoutManager)
    : EndlessScrollListener(layout) {

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        when (!view.pagination.isLastPage) {
            true -> {
                val presenter = view.presenter
                when (presenter) {
                    null -> Unit
                    else -> {
                        presenter.items.add(null)
                        presenter.notifyItemInserted(presenter.items.size - 1)
                        // The placeholder added above is removed by ExamProceduresAppendTask when
                        // the results arrive.
                        ExamProceduresView.loadProcedures(view, view.query,
                            view.pagination.from)
                    }
                }
            }
            false -> Unit
        }
    }
}
