/*
 * Handles a PDF chosen for the exam. It stores the file on the activity, turns it into a URI and
 * posts a preview render to the UI thread. A failure here, or a picker error, posts the
 * PDF-problem alert instead.
 */
package app.exam

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.photo.FilePicker
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity
import java.io.File

internal class ExamFilePickerCallback(private val activity: CreateExamActivity) :
    FilePicker.FilePickerCallback {

    override fun onPickStarted() {
        activity.hideProgress()
    }

    override fun onPickFinished() {
        activity.showWaitingDialog()
    }

    override fun onFileSelected(file: File, fileName: String) {
        try {
            activity.pdfFile = file

            // From API 24 onward it builds a FileProvider content URI whose authority is the
            // package name plus ".fileProvider", so that authority has to match the app's declared
            // provider.
            val uri: Uri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(
                    activity,
                    "${activity.applicationContext.packageName}.fileProvider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }

            activity.runOnUiThread(PdfRenderRunnable(activity, uri))

        } catch (e: Exception) {
            activity.runOnUiThread(PdfProblemRunnable(activity))
        }
    }

    override fun onError(e: java.lang.Exception) {
        activity.runOnUiThread(PdfProblemRunnable(activity))
    }
}
