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

/**
 * Requires an AttributeSet, so it is created through layout inflation or with explicit attributes.
 */
class ExamOrderCardView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Pattern and default locale are fixed at construction; SimpleDateFormat holds mutable state,
     * so each card keeps its own.
     */
    private val dateFormat = SimpleDateFormat(Application.instance().context().getString(R.string.format_date_simple), Locale.getDefault())

    private lateinit var image: CircleImageView
    private lateinit var date: TextViewPlus
    private lateinit var name: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_order_card, this)

        image = findViewById(R.id.custom_exam_order_card_image)
        date = findViewById(R.id.custom_exam_order_card_date)
        name = findViewById(R.id.custom_exam_order_card_name)
    }

}
