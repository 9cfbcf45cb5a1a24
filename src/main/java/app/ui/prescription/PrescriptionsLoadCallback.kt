/*
 * Receives the loaded prescriptions and shows them on the view, or shows an error message mapped
 * by ErrorMapper.
 */
package app.ui.prescription

import app.data.callbacks.ListCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionsView

class PrescriptionsLoadCallback(private val view: PrescriptionsView) : ListCallback<Prescription> {
    override fun onSuccess(list: MutableList<Prescription>) {
        // The view's list is cleared and refilled in place, so the same list object stays on the
        // view. It is then shown through the current textFilter.
        view.prescriptions.apply {
            clear()
            addAll(list)
        }
        view.showPrescriptions(list, view.textFilter)
    }

    override fun onError(e: Exception) {
        val content = ErrorMapper.toUIErrorException(e).content
        view.showMessage(content, null)
    }
}
