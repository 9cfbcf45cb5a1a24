/*
 * Compound card that inflates its layout into itself and exposes one name label for callers to
 * fill.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

class ExamProcedureModelCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var txtName: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_procedure_model_card, this)

        txtName = findViewById(R.id.custom_exam_procedure_model_card_name)
    }

}
