/*
 * Shows a vertical, divided list of exam procedures, with the information view kept hidden. The
 * view is the adapter's own listener: showProcedures builds the adapter on its first call, which
 * init makes with an empty list, and later calls only replace the items, while row deletions go
 * back through that same adapter.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.InformationView

import app.exam.adapter.ExamProcedureAdapter
import app.telemedicine.callback.CallListener
import app.preference.manager.listener.AdapterItemView

class ExamProcedureItemsView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), AdapterItemView<ExamProcedure?>, ExamProcedureAdapter.ExamProcedureListener<ExamProcedure?> {

    lateinit var recycler: RecyclerView
    lateinit var itvInformation: InformationView
    var adapter: ExamProcedureAdapter? = null
    var onAction: CallListener? = null

    init {
        inflate(context, R.layout.custom_exam_procedure_items, this)
        recycler = findViewById(R.id.custom_exam_procedure_items)
        itvInformation = findViewById(R.id.custom_exam_procedure_items_information)
        // Called only after both views are found, so the adapter and RecyclerView setup exist from
        // construction, starting with no rows.
        showProcedures(arrayListOf())
    }

    override fun onDelete(o: ExamProcedure?, position: Int) {
        // Removal is by position only and ignores the passed procedure; nothing happens while no
        // adapter exists.
        adapter?.removeItem(position)
    }

    override fun onItemLongClick(o: ExamProcedure?, position: Int?) {
    }

    override fun onItemClick(o: ExamProcedure?, position: Int?) {
    }

    /**
     * Only the non-empty case reacts, making sure the list is visible.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (!isEmpty) {
            showRecycler()
        }
    }

    fun showProcedures(examProcedures: List<ExamProcedure>) {

        itvInformation.visibility = GONE
        recycler.visibility = GONE

        showRecycler()

        // let runs on the current nullable adapter, so it is null only on the first call; that
        // list is then copied into a new ArrayList for the adapter.
        adapter.let {

            if (it == null) {
                adapter = ExamProcedureAdapter(ArrayList<ExamProcedure?>(examProcedures), this)
                val layout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recycler.layoutManager = layout
                // The RecyclerView itself cannot take focus, either by key or by touch.
                recycler.isFocusable = false
                recycler.isFocusableInTouchMode = false
                recycler.addItemDecoration(DividerItemDecoration(recycler.context, RecyclerView.VERTICAL))
                recycler.adapter = adapter
            } else {
                it.updateItems(examProcedures)
            }
        }
    }

    fun showRecycler() {
        itvInformation.visibility = GONE
        recycler.visibility = VISIBLE
    }
}
