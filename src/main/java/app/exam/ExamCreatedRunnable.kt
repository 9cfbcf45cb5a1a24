/*
 * Shows the success alert after an exam is saved, and closes the creation screen once that alert
 * is dismissed.
 */
package app.exam

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class ExamCreatedRunnable(private val activity: CreateExamActivity): Runnable {
    override fun run() {
        val dialog = SimpleAlertDialog()
        dialog.create(
            activity,
            activity.getString(R.string.create_exam_success_title),
            activity.getString(R.string.create_exam_success),
            parentDialog = object : SimpleAlertDialog.SimpleAlertListener {
                // The screen finishes whether or not the user confirmed, because the confirmed
                // flag is not read.
                override fun onDismissed(confirmed: Boolean) {
                    activity.finishWithAnimation()
                }
            }
        )
    }
}
