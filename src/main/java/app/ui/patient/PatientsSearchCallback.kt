/*
 * Turns search hits into patient rows. A zero pagination size marks a first page: it shows the
 * empty state or the list, reusing the adapter or building adapter, layout manager, divider and
 * scroll listener. Later pages are posted to the RecyclerView through PatientsInsertRunnable,
 * which drops the loading row. Each call then records the total and advances the offset.
 */
package app.ui.patient

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.functions.response.SearchHitsCallback
import app.ui.adapter.patient.PatientAdapter
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.ui.view.patient.PatientsView

class PatientsSearchCallback(val view: PatientsView) : SearchHitsCallback {

    override fun onHits(hits: SearchHits) {
        // Size stays 0 until a response reports a non-null, non-zero total, so all such responses
        // are treated as a first page.
        if (this.view.pagination.size == 0L) {
            val patients: MutableList<User> = hits.hitsInObjects(User::class.java)

            if (patients.isEmpty())
                this.view.onEmptyChanged(true)
            else {
                this.view.showList()
                // The run block does the full setup when presenter is null, and also if
                // updateItems itself returned null.
                this.view.presenter?.updateItems(patients) ?: run {
                    this.view.presenter = PatientAdapter(patients, this.view.type, this.view)

                    val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this.view.context, RecyclerView.VERTICAL, false)
                    this.view.recycler.layoutManager = linearLayoutManager
                    this.view.recycler.isFocusable = false
                    this.view.recycler.isFocusableInTouchMode = false
                    this.view.recycler.addItemDecoration(DividerItemDecoration(this.view.recycler.context, DividerItemDecoration.VERTICAL))

                    this.view.scrollListener = PatientsScrollListener(this.view, linearLayoutManager, linearLayoutManager)
                    this.view.recycler.addOnScrollListener(this.view.scrollListener!!)
                    this.view.recycler.adapter = this.view.presenter
                }
            }
        }
        else {
            val patients: MutableList<User> = hits.hitsInObjects(User::class.java)
            this.view.presenter?.let { presenter ->
                this.view.recycler.post(PatientsInsertRunnable(presenter, this.view, patients))
            }
        }

        this.view.pagination.size = hits.total ?: 0
        // e.g. from 20 plus 10 hits gives 30, the offset PatientsScrollListener passes to the next
        // loadUsers.
        this.view.pagination.from += hits.hitsHash.size
    }

    override fun onError(e: Exception) {
        this.view.showInformation(ErrorMapper.toUIErrorException(e).content, null)
    }
}
