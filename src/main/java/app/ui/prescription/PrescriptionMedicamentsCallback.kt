/*
 * Receives the result of the dosage dialog for one medicament in the list.
 */
package app.ui.prescription

import app.dialog.dosage.MedicamentDosageDialog
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionMedicamentsView

class PrescriptionMedicamentsCallback(
    private val view: PrescriptionMedicamentsView,
    private val position: Int,
    private val medicament: Medicament
) : MedicamentDosageDialog.DosageCallback {
    override fun onConfirm(dosage: String) {
        // Confirming writes the dosage into the Medicament object and refreshes its row at
        // position. This happens only while the view has an adapter. Cancel and dismiss change
        // nothing.
        view.adapter?.let {
            medicament.apply { this.dosage = dosage }
            it.updateItem(position, medicament)
        }
    }

    override fun onCancel() {}
    override fun onDismissed(byUser: Boolean) {}
}
