/*
 * Wraps a procedure card together with a delete icon, exposing both for the caller to bind and to
 * attach a click handler to.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import br.com.brirebex.sauver.R

class ExamProcedureItemCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Filled through its bindProcedure method; this wrapper never binds it.
     */
    lateinit var epvProcedure: ExamProcedureCardView
    lateinit var imvDelete: ImageView

    init {
        inflate(context, R.layout.custom_exam_procedure_item_card, this)

        epvProcedure = findViewById(R.id.custom_exam_procedure_item_card_procedure)
        imvDelete = findViewById(R.id.custom_exam_procedure_item_card_delete)
    }

}
