/*
 * Shows an error alert saying the PDF page could not be shown as an image. It is posted when
 * rendering the preview fails.
 */
package app.exam

import app.dialog.alert.SimpleAlertDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class NotSeeImageRunnable(private val activity: CreateExamActivity): Runnable {
    override fun run() {
        val dialog = SimpleAlertDialog()
        dialog.create(
            activity,
            activity.getString(R.string.dialog_error_title_default),
            activity.getString(R.string.create_exam_pdf_not_see_image)
        )
    }
}
