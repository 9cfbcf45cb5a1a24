/*
 * Compound card for a page of procedures. It inflates its layout and exposes a page label, a
 * delete icon, an add button and the procedure list view, leaving text, clicks and list content to
 * the caller.
 */
package br.com.brirebex.sauver.ui.view.exam.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.exam.ExamProcedureItemsView
import br.com.velrorex.myutils.view.TextViewPlus

class ExamProcedureListCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Caller sets the page text; this view leaves it empty.
     */
    lateinit var txtPage: TextViewPlus
    lateinit var imvDelete: ImageView
    lateinit var btnAdd: ButtonApp
    /**
     * Holds the procedure items shown on this page; its contents are managed through that view,
     * not here.
     */
    lateinit var eivProcedures: ExamProcedureItemsView

    init {
        inflate(context, R.layout.custom_exam_procedure_list_card, this)

        txtPage = findViewById(R.id.custom_exam_procedure_list_card_page)
        imvDelete = findViewById(R.id.custom_exam_procedure_list_card_delete)
        btnAdd = findViewById(R.id.custom_exam_procedure_list_card_add)
        eivProcedures = findViewById(R.id.custom_exam_procedure_list_card_procedures)
    }

}
