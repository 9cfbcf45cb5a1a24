/*
 * Compound card that inflates the prescription card layout into itself and exposes its date text
 * view, along with a formatter that callers can use to fill it.
 */
package br.com.brirebex.sauver.ui.view.prescript.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class PrescriptionCardView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    /**
     * The pattern is read through the application context, not this view's context, and uses the
     * device default locale.
     */
    val dateFormat = SimpleDateFormat(Application.instance.appContext.getString(R.string.format_date_simple),Locale.getDefault())

    lateinit var dateView : TextViewPlus

    init {
        inflate(context,R.layout.custom_prescription_card,this)
        this.dateView = findViewById(R.id.custom_prescription_card_date)
    }
}
