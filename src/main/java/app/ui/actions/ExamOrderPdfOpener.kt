/*
 * Builds the exam order PDF address by filling a string resource with the order id and the default
 * locale text, such as en_US. It wraps the address and a title in an OpenPdf, serialized as JSON
 * under "OPEN_PDF", and starts OpenPdfActivity on the UI thread.
 */
package app.ui.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import com.google.gson.Gson
import java.util.Locale

object ExamOrderPdfOpener {

    @JvmStatic
    fun open(context: Context, order: ExamOrder) {
        val pdfUrl = String.format(context.getString(R.string.url_exam_order_pdf),
                order.id, Locale.getDefault().toString() as Any)
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        val activity = context as Activity
        val openPdf = OpenPdf(context.getString(R.string.custom_exam_order), pdfUrl)
        val bundle = Bundle().apply { putString("OPEN_PDF", Gson().toJson(openPdf)) }
        // A finishing activity gets no navigation, so the request is dropped silently.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(bundle, activity, OpenPdfActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT, false))
        }
    }
}
