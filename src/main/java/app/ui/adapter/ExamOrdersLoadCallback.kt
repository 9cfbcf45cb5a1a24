/*
 * Load callback for exam orders. On success it replaces the view's cached orders with the new list
 * and renders them with the view's current text filter. On error it maps the exception to a UI
 * message and shows it.
 */
package app.ui.adapter

import app.data.callbacks.ListCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.view.exam.ExamOrdersView

class ExamOrdersLoadCallback(private val view: ExamOrdersView)
    : ListCallback<ExamOrder> {

    override fun onSuccess(list: MutableList<ExamOrder>) {
        view.orders.clear()
        view.orders.addAll(list)
        view.showOrders(examOrders = list, textFilter = view.textFilter)
    }

    override fun onError(e: Exception) {
        val error = ErrorMapper.toUIErrorException(e).content
        view.showInformation(error, null)
    }
}
