package app.ui.callback

import android.os.AsyncTask
import android.view.View
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import java.io.InputStream
import java.net.URL

class PdfLoadTask(
    private val activity: OpenPdfActivity,
    private val streams: Array<InputStream?>,
    private val url: String
) : AsyncTask<Void, Void, Exception?>() {

    override fun doInBackground(vararg params: Void?): Exception? {
        return try {
            // The opened stream is handed back through the shared array, because the task's result
            // carries only the exception.
            streams[0] = URL(url).openStream()
            null
        } catch (e: Exception) {
            e
        }
    }

    override fun onPostExecute(result: Exception?) {
        super.onPostExecute(result)

        // A non-null result means the stream could not be opened, so the PDF view is hidden and
        // the error view is shown instead.
        if (result != null) {
            activity.pdfView.visibility = View.GONE
            activity.errorView.setTitle(activity.getString(R.string.dialog_error_title_default))
            activity.errorView.setContent(activity.getString(R.string.open_pdf_error))
            activity.errorView.setVisibility(View.VISIBLE)
        } else {
            val stream = streams[0]
            val configurator = activity.pdfView.b(h.h.a.a.l.a_2(stream), null)
            configurator.g = h.h.a.a.m.a_2.WIDTH
            configurator.d = true
            configurator.c = false
            configurator.i = true
            configurator.f = true
            configurator.h_4 = true
            configurator.a()
        }

        // Runs on both paths, so each load lowers the waiting count once.
        activity.hideProgress()
    }
}
