/*
 * Load callback for exams. On success it replaces the view's cached exams and renders the list
 * with the view's current category and text filter. On error it maps the exception to a UI message
 * and shows it in the view.
 */
package app.ui.adapter

import app.data.callbacks.ListCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.view.exam.ExamsView

class ExamsLoadCallback(private val view: ExamsView) : ListCallback<Exam> {

    override fun onSuccess(list: MutableList<Exam>) {
        view.exams.clear()
        view.exams.addAll(list)
        view.showExams(items = list, category = view.category, textFilter = view.textFilter)
    }

    override fun onError(e: Exception) {
        val error = ErrorMapper.toUIErrorException(e).content
        view.showInformation(error, null)
    }
}
