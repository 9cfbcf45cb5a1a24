/*
 * Card that shows one exam procedure as a single line of text. The name label is private, so
 * bindProcedure is the only way callers change what the card shows.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.velrorex.myutils.view.TextViewPlus

class ExamProcedureCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var txtName: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_procedure_card, this)

        txtName = findViewById(R.id.custom_exam_procedure_card_name)
    }

    /**
     * Joins key and description with a dash, e.g. key "A1" and description "Blood count" give "A1
     * - Blood count".
     */
    fun bindProcedure(examProc: ExamProcedure) {
        txtName.text = String.format("%s - %s", examProc.key, examProc.description)
    }

}
