package app.ui.base

import br.com.brirebex.sauver.R
import h.a.a.h_2
import h.a.a.l_2

class ShowProgressDialogTask(
    private val activity: BaseDialogActivity<*>,
    private val message: String?
) : Runnable {

    override fun run() {
        // The count rises even when no new dialog is shown, so every waiting request needs its own
        // hideProgress call.
        activity.pendingRequests++
        if (activity.isFinishing || activity.progressDialog != null) return

        val builder = h_2.a_2(activity)
        builder.r = false
        builder.s = false
        builder.q = l_2.LIGHT
        builder.l = f.i.d.a_2.b(activity, R.color.colorTertiary)
        builder.I = true
        if (builder.k != null) {
            throw IllegalStateException("You cannot set content() when you're using a custom view.")
        }
        builder.j = message
        builder.b(true, 0)

        val dialog = h_2(builder)
        dialog.show()
        // Kept on the activity so hideProgress can dismiss it once the count reaches zero.
        activity.progressDialog = dialog
    }
}
