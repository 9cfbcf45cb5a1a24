/*
 * Runnable, posted to the UI thread, that shows the activity's non-cancelable content dialog with
 * a determinate progress bar and records it in contentDialog for setProgressValue and
 * hideContentDialog.
 */
package app.ui.base

import br.com.brirebex.sauver.R
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme

class ShowContentDialogTask(
    private val activity: BaseDialogActivity<*>,
    private val message: String,
    private val progressMode: Int
) : Runnable {

    override fun run() {
        // At most one content dialog: a second run returns while one is recorded.
        if (activity.isFinishing || activity.contentDialog != null) return

        val builder = MaterialDialog.Builder(activity)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .contentColor(ContextCompat.getColor(activity, R.color.colorTertiary))
            .content(message)
            .progress(false, progressMode)

        val dialog = builder.build()
        dialog.show()
        activity.contentDialog = dialog
    }
}
