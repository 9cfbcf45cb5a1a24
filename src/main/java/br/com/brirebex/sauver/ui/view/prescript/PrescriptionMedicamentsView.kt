/*
 * A custom LinearLayout that shows a prescription's medicaments and switches between a list, a
 * shimmer placeholder and an information panel. showMedicaments builds and configures the adapter
 * on the first non-empty list, then hands later lists to updateItems. An empty list shows the "no
 * medicaments" message instead. The view also acts as the adapter's action listener. A click opens
 * a dosage dialog, a delete removes the row through the adapter, and the adapter reports emptiness
 * back through onEmptyChanged.
 */
package br.com.brirebex.sauver.ui.view.prescript

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.InformationView
import card.adapter.MedicamentAdapter
import app.dialog.dosage.MedicamentDosageDialog
import app.ui.prescription.PrescriptionMedicamentsCallback
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.recyclerview.widget.DividerItemDecoration

class PrescriptionMedicamentsView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), MedicamentAdapter.MedicamentActionListener<Medicament> {

    internal var recycler: RecyclerView
    internal var sflPlaceholder: ShimmerFrameLayout
    internal var itvInformation: InformationView
    internal var adapter: MedicamentAdapter? = null

    init {
        // Inflating with this view as root attaches the layout's children here, so it must run
        // before the findViewById lookups below, which need those children to exist.
        View.inflate(context, R.layout.custom_prescription_medicaments, this)
        recycler = findViewById(R.id.custom_prescription_medicaments)
        sflPlaceholder = findViewById(R.id.custom_prescription_medicaments_placeholder)
        itvInformation = findViewById(R.id.custom_prescription_medicaments_information)
    }

    override fun onItemLongClick(view: Medicament, position: Int?) {
        val medicament = view as Medicament
    }

    override fun onItemClick(view: Medicament, position: Int?) {
        val medicament = view as Medicament

        val dosageDialog = MedicamentDosageDialog()
        // The dialog is prefilled with the current dosage, or an empty string when there is none.
        // Its callback receives this view, the clicked position and the medicament, so the adapter
        // must pass a non-null position.
        dosageDialog.create(
            context as Activity,
            initialName = medicament.dosage ?: "",
            callback = PrescriptionMedicamentsCallback(
                this,
                position!!,
                medicament
            )
        )
        dosageDialog.applyWindowPosition()
    }

    override fun onDelete(view: Medicament?, position: Int) {
        // Does nothing until showMedicaments has created the adapter.
        adapter?.removeItem(position)
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        val title: String

        if (isEmpty) {
            title = context.getString(R.string.custom_prescription_medicaments_not_title)
            val content = context.getString(R.string.custom_prescription_medicaments_not_content)

            // showList runs first to stop and hide the shimmer. The lines after it then override
            // its recycler visibility and show the message; calling it afterwards would hide the
            // message again.
            showList()

            recycler.visibility = View.GONE
            itvInformation.title = title
            itvInformation.content = content
            itvInformation.visibility = View.VISIBLE
        } else {
            showList()
        }
    }

    fun showMedicaments(medicaments: MutableList<Medicament>) {
        // Returns before touching the adapter, so an existing adapter keeps its previous items
        // while the message is shown.
        if (medicaments.isEmpty()) {
            onEmptyChanged(true)
            return
        }

        showList()

        // Only the first non-empty call sets up the layout manager, focus flags and divider; later
        // calls skip this, so the divider decoration is never added twice.
        if (this.adapter == null) {
            this.adapter = MedicamentAdapter(medicaments, this)
            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recycler.isFocusable = false
            recycler.isFocusableInTouchMode = false
            recycler.addItemDecoration(
                DividerItemDecoration(
                    recycler.context,
                    LinearLayoutManager.VERTICAL
                )
            )
            recycler.adapter = this.adapter
        } else {
            this.adapter?.updateItems(medicaments)
        }
    }

    fun showList() {
        itvInformation.visibility = View.GONE
        recycler.visibility = View.VISIBLE

        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }
}
