/*
 * Tracks the photo upload for a new exam and then builds and saves the exam. On success it fills
 * the exam from the form and the returned photo list, and saves it with ExamSaveCallback. On error
 * it closes the upload dialog and shows the upload alert.
 */
package app.exam

import app.photo.UploadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity
import com.google.firebase.Timestamp
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ExamUploadCallback(
    private val activity: CreateExamActivity,
    private val counter: Ref.IntRef
): UploadCallback {

    override fun onProgress(progress: Int) {
        // Each progress event raises the shared counter by one under this callback's lock. The
        // value shown is therefore the number of events, not the progress argument.
        synchronized(this) {
            activity.setProgressValue(++counter.element)
        }
    }

    override fun onError(e: Exception?) {
        activity.runOnUiThread { activity.hideContentDialog() }
        activity.runOnUiThread(UploadErrorRunnable(activity))
    }

    override fun onSuccess(photos: MutableList<String>) {
        // Upload callbacks arrive off the UI thread, so the dialog is dismissed there.
        activity.runOnUiThread { activity.hideContentDialog() }
        activity.showWaitingDialog()

        var date = Date()
        try {
            val format: SimpleDateFormat = SimpleDateFormat(
                activity.getString(R.string.format_date_complete),
                Locale.getDefault()
            )
            // Noon is appended so the entered date fits the complete date-time format; an entered
            // text X becomes "X 12:00".
            val dateString: String = String.format(
                "%s %s",
                activity.eteDate.textToString,
                "12:00"
            )
            // If parsing returns null or throws, the current date is kept.
            date = format.parse(dateString) ?: Date()
        } catch (e: Exception) {
            // keeps the current date when the entered date can't be parsed
        }

        activity.exam.prepareType(
            activity.user?.id,
            activity.eteName.textToString,
            activity.category ?: ExamCategory(),
            Timestamp(date),
            photos,
            activity.pdfFile != null
        )
        activity.exam.save(onCompletion = ExamSaveCallback(activity))
    }
}
