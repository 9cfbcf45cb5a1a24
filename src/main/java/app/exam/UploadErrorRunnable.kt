/*
 * Shows an error alert with the upload-failure message. ExamUploadCallback posts it to the UI
 * thread after closing the upload dialog when an upload fails.
 */
package app.exam

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class UploadErrorRunnable(private val activity: CreateExamActivity): Runnable {
    override fun run() {
        val dialog = SimpleAlertDialog()
        dialog.create(
            activity,
            activity.getString(R.string.dialog_error_title_default),
            activity.getString(R.string.create_exam_error_upload)
        )
    }
}
