/*
 * When the list nears its end and pagination is neither finished nor loading, appends a
 * placeholder row and searches the next page of the current query.
 */
package app.ui.medicament

import androidx.recyclerview.widget.LinearLayoutManager
import app.scroll.EndlessScrollListener
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView

class MedicamentsScrollListener(private val view: MedicamentsView, manager: LinearLayoutManager, layoutManager: LinearLayoutManager) :
    EndlessScrollListener(layoutManager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        if (!this.view.pagination.isFinished && !this.view.pagination.isLoading) {
            this.view.adapter?.let { adapter ->
                // A null item shows the loading row until the next page arrives
                adapter.items.add(null)
                adapter.notifyItemInserted(adapter.items.size - 1)
                // Set before searching so later scroll events are skipped until
                // MedicamentsInsertRunnable clears it.
                this.view.pagination.isLoading = true
                this.view.searchMedicaments(this.view.searchQuery, false)
            }
        }
    }
}
