/*
 * Dosage dialog callback that, on confirm, passes the medicament, the entered dosage and its list
 * position to the view's action listener; dismiss and cancel do nothing.
 */
package app.ui.medicament

import app.dialog.dosage.MedicamentDosageDialog
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView

class MedicamentSelectionCallback(val view: MedicamentsView, val medicament: Medicament, val position: Int) :MedicamentDosageDialog.DosageCallback{
    override fun onConfirm(dosage: String) =
        this.view.onAction?.onMedicamentAction(this.medicament, dosage, this.position) ?: Unit

    override fun onDismissed(dismissed: Boolean) { }
    override fun onCancel() { }
}
