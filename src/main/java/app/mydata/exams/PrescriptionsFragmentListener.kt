/*
 * Relays results from the signing flow to the fragment. Progress events go to the fragment's
 * handlers, errors are shown by its activity, and a signed user becomes the new doctor before the
 * revoke icon is recomputed.
 */
package app.mydata.exams

import app.prescription.sign.SignResultListener
import br.com.brirebex.sauver.model.firebase.firestore.User

class PrescriptionsFragmentListener(val fragment: MyDataPrescriptionsFragment) :
    SignResultListener {
    ////////////////////////////////////////////////////////////////////////////////

    override fun onOfferRegistered() {
        fragment.onOfferRegistered()
    }

    override fun onLocalDescriptionSet() {
        fragment.onLocalDescriptionSet()
    }

    override fun onSigned(user: User) {
        fragment.doctor = user
        fragment.updateRevokeButtonVisibility()
    }

    override fun onError(e: Exception) {
        fragment.baseActivity()?.showError(e)
    }
}
