/*
 * Click listener that ExamCategoryLoadCallback attaches to each category chip; a click selects
 * that chip in its ExamCategoryChipGroupView.
 */
package app.ui.adapter

import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipGroupView
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipView

class ExamCategoryFilterClickListener(private val chip: ExamCategoryChipView,
                                      private val chipGroup: ExamCategoryChipGroupView,
                                      category: ExamCategory) : View.OnClickListener {

    override fun onClick(v: View?) {
        chipGroup.selectChip(chip)
    }
}
