/*
 * Compound card that inflates its layout into itself and exposes a date label and a name label for
 * callers to fill. It formats nothing itself; dateFormat is held for callers.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ExamCardView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Pattern comes from a string resource via the application context, with the locale fixed at
     * construction.
     */
    val dateFormat = SimpleDateFormat(Application.context.getString(R.string.format_date_simple), Locale.getDefault())

    lateinit var txtDate: TextViewPlus
    lateinit var txtName: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_card, this)

        txtDate = findViewById(R.id.custom_user_exam_card_date)
        txtName = findViewById(R.id.custom_user_exam_card_name)
    }

}
