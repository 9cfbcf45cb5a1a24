/*
 * Shows a list of procedure models in the view, or flags the view as empty. Errors become a
 * message through ErrorMapper.
 */
package app.ui.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.callbacks.ListCallback
import app.exam.adapter.ExamProcedureModelAdapter
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.view.exam.ExamProcedureModelsView

/**
 * Binds the loaded procedure models into the view: the adapter is built on the first non-empty
 * result and updated afterwards.
 */
class ExamProcedureModelsCallback(private val view: ExamProcedureModelsView) : ListCallback<ExamProcedureModel> {

    override fun onSuccess(list: MutableList<ExamProcedureModel>) {
        // An empty result returns before showContent and leaves any existing adapter as it is.
        if (list.isEmpty()) {
            view.onEmptyChanged(true)
            return
        }
        view.showContent()
        val presenter = view.presenter
        // The adapter is kept in view.presenter, so later results reach update instead of building
        // a second adapter and layout manager.
        if (presenter == null) {
            view.presenter = ExamProcedureModelAdapter(list, view)
            view.recycler.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            view.recycler.adapter = view.presenter
        } else {
            presenter.update(list)
        }
    }

    override fun onError(e: Exception) {
        view.showMessage(ErrorMapper.toUIErrorException(e).content, null)
    }
}
