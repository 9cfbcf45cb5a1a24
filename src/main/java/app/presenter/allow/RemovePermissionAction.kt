package app.presenter.allow

import app.dialog.alert.AlertDialog
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.ui.view.allow.RequestPermissionsUserView

class RemovePermissionAction (private val view: RequestPermissionsUserView, private val user: RequestPermissionUser, private val index: Int) : AlertDialog.AlertListener {

    override fun onConfirm() {
        // Do nothing
    }

    /**
     * delete() gets no callback here, so the request's row is removed right after the call.
     */
    override fun onCancel() {
        user.delete()
        view.adapter?.removeItem(user)
    }

    override fun onDismissed(isCancel: Boolean) {
        // Do nothing
    }
}
