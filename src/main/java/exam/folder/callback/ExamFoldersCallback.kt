/*
 * Shows the result of loading exam folders. An error becomes a UI message, an empty list switches
 * the view to its empty state, and any other list is shown through an ExamFoldersAdapter held in
 * the view's presenter.
 */
package exam.folder.callback

import app.data.callbacks.ListCallback
import app.exam.adapter.ExamFoldersAdapter
import app.util.ErrorMapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.exam.folder.ExamFoldersView
import androidx.recyclerview.widget.DividerItemDecoration

class ExamFoldersCallback(private val view: ExamFoldersView) : ListCallback<ExamFolder> {

    override fun onError(e: Exception) {
        view.showInformation(ErrorMapper.toUIErrorException(e).content, null)
    }

    override fun onSuccess(list: List<ExamFolder>) {
        if(list.isEmpty()) view.onEmptyChanged(true)
        else {
            view.showContent()
            view.presenter.also {
                // A null presenter marks the first non-empty result. The adapter, layout manager
                // and divider are set up once here, and later results only call update, so
                // dividers are not stacked.
                if(it == null) {
                    view.apply {
                        val adapter = ExamFoldersAdapter(list, view)
                        presenter = adapter
                        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
                        recycler.addItemDecoration(dividerItemDecoration)
                        recycler.layoutManager = layoutManager
                        recycler.adapter = adapter
                    }
                } else {
                    it.update(list)
                }
            }
        }
    }

}
