/*
 * Click listener that makes its chip the selected one in the chip group; ExamCategoryLoadCallback
 * attaches it to the leading "all categories" chip.
 */
package app.ui.adapter

import android.view.View
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipGroupView
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipView

class ExamCategoryChipClickListener(private val chip: ExamCategoryChipView,
                                    private val chipGroup: ExamCategoryChipGroupView): View.OnClickListener {

    override fun onClick(v: View?) {
        chipGroup.selectChip(chip)
    }

}
