/*
 * Inflates the exam section item card layout and holds its name text and an items container for
 * callers to fill.
 */
package br.com.brirebex.sauver.ui.view.exam.valuated.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.velrorex.myutils.view.TextViewPlus

class ExamSectionItemCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var onAction: OnItemActionListener? = null
    lateinit var txtName: TextViewPlus
    lateinit var lnlItems: LinearLayout

    init {
        inflate(context, R.layout.custom_exam_section_item_card, this)
        txtName = findViewById(R.id.custom_exam_section_item_card_name)
        lnlItems = findViewById(R.id.custom_exam_section_item_card_items)
    }

    /**
     * Callers implement this to receive an item and its checked state; this class stores onAction
     * but never calls it itself.
     */
    interface OnItemActionListener {
        fun onItemAction(item: ExamItem, isChecked: Boolean)
    }
}
