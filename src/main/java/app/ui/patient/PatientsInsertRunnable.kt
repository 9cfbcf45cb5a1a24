package app.ui.patient

import app.ui.adapter.patient.PatientAdapter
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.PatientsView

class PatientsInsertRunnable(val adapter: PatientAdapter, view: PatientsView, val items: MutableList<User>) : Runnable {

    /**
     * Posted on the recycler after PatientsScrollListener appended the null loading row.
     */
    override fun run() {
        // Drops the loading row before appending the new page
        adapter.removeItemAt(adapter.items.size - 1)
        adapter.addItems(items)
    }
}
