/*
 * Passes the dialog's dismiss event on to a DismissCallback, ignoring a null callback.
 */
package app.dialog.base

import android.content.DialogInterface

class DismissForwarder(private val callback: BaseDialog.DismissCallback?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        callback?.onDismiss()
    }
}
