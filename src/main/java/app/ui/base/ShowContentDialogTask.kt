package app.ui.base

import br.com.brirebex.sauver.R
import h.a.a.h_2
import h.a.a.l_2

class ShowContentDialogTask(
    private val activity: BaseDialogActivity<*>,
    private val message: String,
    private val progressMode: Int
) : Runnable {

    override fun run() {
        // Only one content dialog at a time: a request made while one exists, or while finishing,
        // is dropped.
        if (activity.isFinishing || activity.contentDialog != null) return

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
        builder.b(false, progressMode)

        val dialog = h_2(builder)
        dialog.show()
        // Kept on the activity so hideContentDialog and setProgressValue can reach it.
        activity.contentDialog = dialog
    }
}
