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

/**
 * Only a constructor taking an AttributeSet exists, so this card comes from layout inflation, not
 * from ExamCard2View(context).
 */
class ExamCard2View(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Pattern and device locale are read once, when the card is created; a later locale change is
     * not picked up by an existing card.
     */
    private val dateFormat = SimpleDateFormat(Application.instance().context().getString(R.string.format_date_simple_3), Locale.getDefault())

    private lateinit var date: TextViewPlus
    private lateinit var name: TextViewPlus
    private lateinit var tag: ExamCategoryChipView

    init {
        inflate(context, R.layout.custom_exam_card_2, this)

        date = findViewById(R.id.custom_exam_card_2_date)
        name = findViewById(R.id.custom_exam_card_2_name)
        tag = findViewById(R.id.custom_exam_card_2_tag)
    }

}
