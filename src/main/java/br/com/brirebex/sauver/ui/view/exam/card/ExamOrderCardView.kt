/*
 * Compound card that inflates its layout into itself and exposes a round image, a date label and a
 * name label. Callers load the image and set the text; dateFormat is held for building the date
 * text.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

class ExamOrderCardView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The pattern comes from a string resource through the application context, and the locale is
     * taken once, at construction.
     */
    val dateFormat = SimpleDateFormat(Application.context.getString(R.string.format_date_simple), Locale.getDefault())

    /**
     * Refers to the circular image in the inflated layout; this class never sets any picture on
     * it.
     */
    lateinit var civImage: CircleImageView
    lateinit var txtDate: TextViewPlus
    lateinit var txtName: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_order_card, this)

        civImage = findViewById(R.id.custom_exam_order_card_image)
        txtDate = findViewById(R.id.custom_exam_order_card_date)
        txtName = findViewById(R.id.custom_exam_order_card_name)
    }

}
