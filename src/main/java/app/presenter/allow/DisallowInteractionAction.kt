/*
 * Alert listener that, on the dialog's cancel path, revokes the user's interaction permission for
 * one place and hands the result to DisallowCallback.
 */
package app.presenter.allow

import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.allow.AllowedesDoctorsView

class DisallowInteractionAction(private val view: AllowedesDoctorsView, private val place: Place, private val index: Int): AlertDialog.AlertListener {

    override fun onConfirm() {
        // Do nothing
    }

    override fun onCancel() {
        view.onAction?.onLocalDescriptionSet()
        // The place's current adapter position is preferred; the stored index is used only when
        // the adapter or its position lookup gives null.
        AllowedInteractionUser(view.user.id).disallow(place.id, DisallowCallback(view, view.adapter?.getPosition(place) ?: index))
    }

    override fun onDismissed(isCancel: Boolean) {
        // Do nothing
    }
}
