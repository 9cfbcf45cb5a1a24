/*
 * Vertical prescription card that inflates its layout into itself and exposes a circular image, a
 * date text and a name text for callers to fill. It also carries a date formatter built the same
 * way as in PrescriptionCardView.
 */
package br.com.brirebex.sauver.ui.view.prescript.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

class PrescriptionVerticalCardView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    /**
     * The format pattern comes from a string resource read through the application context, with
     * the device default locale.
     */
    val dateFormat = SimpleDateFormat(Application.instance.appContext.getString(R.string.format_date_simple),Locale.getDefault())

    lateinit var imageView: CircleImageView
    lateinit var dateView: TextViewPlus
    lateinit var nameView: TextViewPlus

    init {
        inflate(context, R.layout.custom_prescription_vertical_card,this)
        this.imageView = findViewById(R.id.custom_prescription_vertical_card_image)
        this.dateView = findViewById(R.id.custom_prescription_vertical_card_date)
        this.nameView = findViewById(R.id.custom_prescription_vertical_card_name)
    }

}
