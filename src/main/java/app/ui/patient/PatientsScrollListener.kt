/*
 * When the patients list nears its end and the last page hasn't been reached, appends a null
 * placeholder row and loads users for the current search text from the pagination offset.
 */
package app.ui.patient

import androidx.recyclerview.widget.LinearLayoutManager
import app.scroll.EndlessScrollListener
import br.com.brirebex.sauver.ui.view.patient.PatientsView

class PatientsScrollListener(private val view: PatientsView, manager: LinearLayoutManager, layoutManager: LinearLayoutManager) :
    EndlessScrollListener(layoutManager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        if (!this.view.pagination.isLastPage) {
            // presenter is the PatientAdapter built in PatientsSearchCallback.
            this.view.presenter?.let { adapter ->
                // A null item shows the loading row until the next page arrives
                adapter.items.add(null)
                adapter.notifyItemInserted(adapter.items.size - 1)
                this.view.loadUsers(this.view.searchText, from = this.view.pagination.from)
            }
        }
    }
}
