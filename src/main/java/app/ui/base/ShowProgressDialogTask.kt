/*
 * Runnable, run on the UI thread by showWaitingDialog, that shows the non-cancelable indeterminate
 * waiting dialog and stores it in progressDialog for hideProgress to close.
 */
package app.ui.base

import br.com.brirebex.sauver.R
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme

class ShowProgressDialogTask(
    private val activity: BaseDialogActivity<*>,
    private val message: String?
) : Runnable {

    override fun run() {
        // Counted before the early return, so a request made while a dialog is already up still
        // needs its own hideProgress.
        activity.pendingRequests++
        if (activity.isFinishing || activity.progressDialog != null) return

        val builder = MaterialDialog.Builder(activity)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .contentColor(ContextCompat.getColor(activity, R.color.colorTertiary))
            .content(message ?: "")
            .progress(true, 0)

        val dialog = builder.build()
        dialog.show()
        activity.progressDialog = dialog
    }
}
