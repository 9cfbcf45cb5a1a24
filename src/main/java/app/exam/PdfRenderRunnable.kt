/*
 * Renders a page of the picked PDF into a bitmap, shows it in the PDF preview and makes that
 * section visible. Any rendering failure posts the image-not-shown alert instead.
 */
package app.exam

import android.net.Uri
import android.view.View
import app.photo.PdfUtils
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

internal class PdfRenderRunnable(private val activity: CreateExamActivity, private val uri: Uri)
    : Runnable {

    override fun run() {
        try {
            val bitmap = PdfUtils.renderPdfPage(activity, uri)
            activity.imvPdf.setImageBitmap(bitmap)
            activity.lnlImagePdf.setVisibility(View.VISIBLE)
        } catch (e: Exception) {
            activity.runOnUiThread(NotSeeImageRunnable(activity))
        }
    }
}
