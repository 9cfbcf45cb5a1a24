/*
 * Opens the PDF URL as a stream on a background thread and, back on the UI thread, either loads it
 * into the activity's PDF view fitted to page width with vertical scrolling, or hides the view and
 * shows an error panel.
 */
package app.ui.callback

import android.os.AsyncTask
import android.view.View
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.InputStream
import java.net.URL

class PdfLoadTask(
    private val activity: OpenPdfActivity,
    private val fileStreamArray: Array<InputStream?>,
    private val urlString: String
) : AsyncTask<Void, Void, Exception?>() {

    /**
     * Errors are returned rather than thrown so onPostExecute can choose the branch; the stream
     * goes into slot 0 of the shared array, which the caller also holds.
     */
    override fun doInBackground(vararg params: Void?): Exception? {
        return try {
            fileStreamArray[0] = URL(urlString).openStream()
            null
        } catch (e: Exception) {
            e
        }
    }

    override fun onPostExecute(result: Exception?) {
        super.onPostExecute(result)

        if (result != null) {
            activity.pdfView.visibility = View.GONE
            val errorView = OpenPdfActivity.getInformationView(activity)
            errorView.title = activity.getString(R.string.dialog_error_title_default)
            errorView.content = activity.getString(R.string.open_pdf_error)
            errorView.setVisibility(View.VISIBLE)
        } else {
            val stream = fileStreamArray[0]
            val configurator = activity.pdfView.fromStream(stream)
            configurator.pageFitPolicy(FitPolicy.WIDTH)
            configurator.enableSwipe(true)
            configurator.swipeHorizontal(false)
            configurator.enableDoubletap(true)
            configurator.enableAntialiasing(true)
            configurator.enableAnnotationRendering(true)
            configurator.load()
        }

        // Runs in both branches so the waiting dialog closes on success and failure.
        activity.hideProgress()
    }
}
