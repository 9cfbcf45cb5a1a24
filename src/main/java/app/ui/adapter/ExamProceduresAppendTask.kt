/*
 * Runnable that swaps the trailing loading row of the procedure search adapter for the next page
 * of results.
 */
package app.ui.adapter

import app.exam.adapter.ExamProcedureSearchAdapter
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.exam.ExamProceduresView

class ExamProceduresAppendTask(private val adapter: ExamProcedureSearchAdapter,
                               view: ExamProceduresView,
                               private val items: MutableList<ExamProcedure>) : Runnable {
    override fun run() {
        // Expects the last row to be the null placeholder that ExamProceduresScrollListener
        // appended before requesting this page.
        adapter.removeItem(adapter.items.size - 1)
        adapter.addItems(items)
    }
}
