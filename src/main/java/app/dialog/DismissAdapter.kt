/*
 * Forwards a platform dialog dismiss event to an optional DismissCallback, and does nothing when
 * none is set.
 */
package app.dialog

import android.content.DialogInterface
import app.dialog.base.BaseDialog

class DismissAdapter(val listener: BaseDialog.DismissCallback?): DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        listener?.onDismiss()
    }

}
