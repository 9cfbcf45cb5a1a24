/*
 * Builds the prescription PDF address from a string resource, gives it a title, and serializes
 * both as OpenPdf JSON under "OPEN_PDF". It then posts navigation to OpenPdfActivity on the
 * activity's UI thread.
 */
package app.ui.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import com.google.gson.Gson
import java.util.Locale

object PrescriptionPdfOpener {

    @JvmStatic
    fun open(context: Context, prescription: Prescription) {
        // String.format passes the prescription id and the locale text, such as en_US, as the
        // first and second arguments to the pattern.
        val pdfUrl = String.format(context.getString(R.string.url_prescription_pdf),
                prescription.id, Locale.getDefault().toString() as Any)
        // Only an Activity context works here; anything else throws on the cast.
        val activity = context as Activity
        val openPdf = OpenPdf(context.getString(R.string.custom_prescript), pdfUrl)
        val bundle = Bundle().apply { putString("OPEN_PDF", Gson().toJson(openPdf)) }
        // Skipped while the activity is finishing.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(bundle, activity, OpenPdfActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT, false))
        }
    }
}
