/*
 * Compound card that inflates its layout into itself and hands callers category, name and date
 * labels to fill. The view only wires these fields and formats nothing on its own.
 */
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
     * Unlike the other cards, the pattern is read through this view's own context, so it follows
     * the resources that context resolves.
     */
    val dateFormat = SimpleDateFormat(getContext().getString(R.string.format_date_simple), Locale.getDefault())

    lateinit var txtDate: TextViewPlus
    lateinit var txtCategory: TextViewPlus
    lateinit var txtName: TextViewPlus

    init {
        // The lookups below depend on this inflation having attached the children first.
        inflate(context, R.layout.custom_exam_document_card, this)

        txtCategory = findViewById(R.id.custom_exam_document_category)
        txtName = findViewById(R.id.custom_exam_document_name)
        txtDate = findViewById(R.id.custom_exam_document_date)
    }

}
