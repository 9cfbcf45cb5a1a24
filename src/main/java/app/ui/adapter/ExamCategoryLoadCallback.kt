/*
 * Fills an ExamCategoryChipGroupView when a category list loads: it clears the group, adds an
 * "all" chip first, then adds one chip per category in list order. Each chip gets a click listener
 * that selects it in the group. A selectable group starts with the "all" chip selected. Otherwise
 * an earlier selection is restored by matching: a String equal to the "all" label picks the "all"
 * chip, and an ExamCategory with the same id picks that category's chip. Load errors are ignored
 * and leave the group as it was.
 */
package app.ui.adapter

import app.data.callbacks.ListCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipGroupView
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipView

class ExamCategoryLoadCallback(private val groupView: ExamCategoryChipGroupView)
    : ListCallback<ExamCategory> {

    override fun onSuccess(list: MutableList<ExamCategory>) {
        val group = groupView.chipGroup
        // Clearing first means a repeated load replaces the chips instead of appending duplicates.
        group.removeAllViews()
        group.addView(createAllCategoryChip())

        list.forEach { category ->
            val chip = ExamCategoryChipView(groupView.context)
            chip.bind(category)
            chip.setOnClickListener(
                ExamCategoryFilterClickListener(
                    chip = chip,
                    chipGroup = groupView,
                    category = category
                )
            )

            // A selectable group already selected the "all" chip, so category chips stay
            // unselected here. A non-selectable group reselects a chip only when the earlier
            // selection is an ExamCategory with this id.
            when {
                groupView.selectable -> Unit
                groupView.selectedChip != null -> {
                    when (val selectedChip = groupView.selectedChip?.any) {
                        is ExamCategory -> {
                            if (selectedChip.id == category.id) {
                                groupView.selectChip(chip)
                            }
                        }
                    }
                }
            }

            group.addView(chip)
        }
    }

    override fun onError(e: Exception) = Unit

    /**
     * Builds the leading chip whose any value and text are both the localized "all" label, so a
     * later load can recognize it by string comparison.
     */
    private fun createAllCategoryChip(): ExamCategoryChipView {
        val context = groupView.context
        val allChip = ExamCategoryChipView(context)
        val allCategory = allChip.context.getString(R.string.custom_exams_category_all)

        allChip.any         = allCategory
        allChip.chip.text   = allCategory

        allChip.setOnClickListener(
            ExamCategoryChipClickListener(
                chip = allChip,
                chipGroup = groupView
            )
        )

        // Example: in a non-selectable group whose selectedChip.any is an ExamCategory, the String
        // check fails, so this chip stays unselected and the matching category chip is selected in
        // onSuccess.
        when {
            groupView.selectable -> {
                groupView.selectChip(allChip)
            }

            groupView.selectedChip != null -> {
                val allCategoryString = allChip.context.getString(R.string.custom_exams_category_all)

                when (groupView.selectedChip?.any) {
                    is String -> {
                        if (groupView.selectedChip?.any == allCategoryString) {
                            groupView.selectChip(allChip)
                        }
                    }
                }
            }
        }

        return allChip
    }
}
