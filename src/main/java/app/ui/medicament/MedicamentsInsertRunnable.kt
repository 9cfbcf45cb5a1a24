/*
 * Appends a further page of medicaments to the adapter and clears the pagination loading flag, so
 * the scroll listener may request the next page.
 */
package app.ui.medicament

import app.ui.adapter.medicament.MedicamentAdapter
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView

class MedicamentsInsertRunnable(val adapter: MedicamentAdapter, val view: MedicamentsView, val items: MutableList<Medicament>) : Runnable {
    override fun run() {
        // Drops the loading row before appending the new page
        adapter.removeItemAt(adapter.items.size - 1)
        adapter.addItems(items)
        view.pagination.isLoading = false
    }
}
