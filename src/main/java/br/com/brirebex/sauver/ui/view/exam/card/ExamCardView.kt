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
     * SimpleDateFormat keeps mutable state, so each card holds its own private instance built from
     * this pattern.
     */
    private val dateFormat = SimpleDateFormat(Application.instance().context().getString(R.string.format_date_simple), Locale.getDefault())

    private lateinit var date: TextViewPlus
    private lateinit var name: TextViewPlus

    init {
        // The lookups below only find these children after this inflate has attached them to this
        // view.
        inflate(context, R.layout.custom_exam_card, this)

        date = findViewById(R.id.custom_user_exam_card_date)
        name = findViewById(R.id.custom_user_exam_card_name)
    }

}
