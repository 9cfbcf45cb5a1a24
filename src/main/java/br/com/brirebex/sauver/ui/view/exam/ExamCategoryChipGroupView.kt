/*
 * Wraps a ChipGroup of category chips and keeps single selection by hand rather than through the
 * group. selectChip resets the previous chip's colour and highlights the new one. It then
 * remembers the new chip and reports its bound ExamCategory to the listener, or reports a cleared
 * selection when the chip holds no category.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import com.google.android.material.chip.ChipGroup

class ExamCategoryChipGroupView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var chipGroup: ChipGroup
    var selectedChip: ExamCategoryChipView? = null
    /**
     * Optional. When it is null, selection still changes visually but nobody is notified.
     */
    var listener: SelectionListener? = null
    var selectable: Boolean = true

    interface SelectionListener {
        fun onCategorySelected(category: ExamCategory)
        fun onSelectionCleared()
    }

    init {
        inflate(context, R.layout.custom_exam_category_chip_group, this)
        chipGroup = findViewById(R.id.custom_exam_category_chip_group)
    }

    fun selectChip(chip: ExamCategoryChipView) {
        // If the same chip is passed again, it is reset and then re-highlighted, and the listener
        // fires again.
        selectedChip?.setSelectedState(false)

        chip.setSelectedState(true)
        this.selectedChip = chip

        // The as? cast yields null for any other type, which leads to onSelectionCleared. If the
        // chip was never bound, reading any throws because it is lateinit.
        val category = chip.any as? ExamCategory
        if (category != null) {
            listener?.onCategorySelected(category)
        } else {
            listener?.onSelectionCleared()
        }
    }

    companion object {
        private const val DEFAULT_STATE = 0
    }

}
