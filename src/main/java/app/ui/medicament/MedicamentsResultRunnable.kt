/*
 * Adds a page of medicaments to the view's adapter, if one exists, and clears the loading flag,
 * without removing any placeholder row.
 */
package app.ui.medicament

import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView

class MedicamentsResultRunnable (val view: MedicamentsView, val items: MutableList<Medicament>) : Runnable {
    override fun run() {
        view.adapter?.addItems(items)
        view.pagination.isLoading = false
    }
}
