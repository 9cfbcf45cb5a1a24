/*
 * Compound card that inflates its own layout into itself and exposes a date label, a name label
 * and a category chip as public fields. It never fills them itself; callers set their content,
 * using dateFormat for the date text.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipView
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ExamCard2View(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The pattern is read from a string resource through the application-wide context, and the
     * locale is fixed once, when the view is constructed.
     */
    val dateFormat = SimpleDateFormat(Application.context.getString(R.string.format_date_simple_3), Locale.getDefault())

    lateinit var txtDate: TextViewPlus
    lateinit var txtName: TextViewPlus
    lateinit var eccTag: ExamCategoryChipView

    init {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below must come after this call.
        inflate(context, R.layout.custom_exam_card_2, this)

        txtDate = findViewById(R.id.custom_exam_card_2_date)
        txtName = findViewById(R.id.custom_exam_card_2_name)
        eccTag = findViewById(R.id.custom_exam_card_2_tag)
    }

}
