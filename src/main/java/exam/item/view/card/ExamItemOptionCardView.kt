/*
 * A card for an item whose value is picked from a list of options. bindSelected is the entry
 * point: it shows the chosen option's name, then fills three sections from the same option list,
 * numbered from 1. These are description lines, a reference line, and one chip per option with the
 * chosen one highlighted. The add methods only append views, so binding the same card twice
 * duplicates rows and chips.
 */
package exam.item.view.card

import android.content.Context
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamItemOption
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.chip.ChipGroup
import exam.item.view.ExamItemOptionChipView

class ExamItemOptionCardView(context: Context) : LinearLayout(context) {

    lateinit var txtSelected: TextViewPlus
        private set

    lateinit var lnlDescriptions: LinearLayout
        private set

    lateinit var lnlReference: LinearLayout
        private set

    lateinit var cpgOpts: ChipGroup
        private set

    init {
        inflate(context, R.layout.custom_exam_item_option_card, this)

        findViewById<TextViewPlus>(R.id.custom_exam_item_option_card_selected).also {
            txtSelected = it
        }

        findViewById<LinearLayout>(R.id.custom_exam_item_option_card_l_description).also {
            lnlDescriptions = it
        }
        findViewById<LinearLayout>(R.id.custom_exam_item_option_card_l_reference).also {
            lnlReference = it
        }

        findViewById<ChipGroup>(R.id.custom_exam_item_option_chip_group).also {
            cpgOpts = it
        }
    }

    fun addOptionChips(list: List<ExamItemOption>, selected: String) {
        list.forEachIndexed { i, option ->
            val chipView = ExamItemOptionChipView(context)
            // Chips show only their 1-based number; the option's name appears in the description
            // line with the same number. Highlighting compares names, so every option whose name
            // equals the selected one is highlighted.
            chipView.chip.text = chipView.context.getString(R.string.custom_exam_section_item_option_opts).format("${i+1}")
            if(option.name.value == selected)
                chipView.chip.setChipBackgroundColorResource(R.color.colorTertiary)
            cpgOpts.addView(chipView)
        }
    }

    fun addReference(ref: String) { (TextViewPlus(context)).also {
        it.text = ref
        lnlReference.addView(it)
    }}

    fun addDescriptions(list: List<ExamItemOption>) { list.forEachIndexed { index, option ->
        val layout = TextViewPlus(context)
        val format = context.getString(R.string.custom_exam_section_item_option_description_cell)
        layout.text = format.format("${index+1}", option.name.value)
        lnlDescriptions.addView(layout)
    }}

    // Only "select" items are shown; isHumValue chooses the first value set (type, options) or the second (type2, options2)
    fun bindSelected(item: ExamItem, isHumValue: Boolean) {
        // Because && binds tighter than ||, this returns when the chosen value set's type is not
        // "select", leaving the card unchanged.
        if(isHumValue && item.type != "select" || !isHumValue && item.type2 != "select") return
        else {
            val selectedValue = if(isHumValue) {
                // Takes the name of the first option whose key equals valueSelectId. If no key
                // matches, or options is null, the name stays empty.
                var name = ""; item.options.orEmpty().filter { item.valueSelectId == (it as ExamItemOption).key}.also { if(it.isNotEmpty()) name = it[0].name.value}; name
            } else {
                var name = ""; item.options2.filter { item.valueSelectId2 == (it as ExamItemOption).key }.also { if(it.isNotEmpty()) name = it[0].name.value }; name
            }
            txtSelected.text = selectedValue
            addDescriptions(if(isHumValue) item.options.orEmpty() else item.options2)
            addReference(if(isHumValue) item.referenceText.value else item.referenceText2.value)
            addOptionChips(if(isHumValue) item.options.orEmpty() else item.options2, selectedValue)
        }
    }

}
