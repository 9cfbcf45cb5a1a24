package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ExamDocumentCardView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Unlike the sibling cards, the pattern is read through this view's own context, so its
     * resources follow that context's configuration.
     */
    private val dateFormat = SimpleDateFormat(getContext().getString(R.string.format_date_simple), Locale.getDefault())

    private lateinit var date: TextViewPlus
    private lateinit var category: TextViewPlus
    private lateinit var name: TextViewPlus

    init {
        // Must run before the lookups, which search only the children it adds.
        inflate(context, R.layout.custom_exam_document_card, this)

        category = findViewById(R.id.custom_exam_document_category)
        name = findViewById(R.id.custom_exam_document_name)
        date = findViewById(R.id.custom_exam_document_date)
    }

}
