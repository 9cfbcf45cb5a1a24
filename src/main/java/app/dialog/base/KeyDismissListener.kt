package app.dialog.base

import android.content.DialogInterface
import android.view.KeyEvent

// Key events are never consumed by the dialog.
class KeyDismissListener(private val owner: BaseDialog<*>) : DialogInterface.OnKeyListener {
    /**
     * Returning false leaves back and other keys to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean = false
}
