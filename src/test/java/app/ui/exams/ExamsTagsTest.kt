/*
 * Checks that the category chips of the exams tags view filter the exams already loaded. Two
 * categories with unique names are saved, then three exams are split between them. The test opens
 * position 2 of MainActivity, switches to the tags view and compares the shown exam names after
 * each chip click. shown lays out the list before reading its rows, and chip finds exactly one
 * Chip by its text.
 */
package app.ui.exams

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.model.firebase.firestore.ObjectLanguage
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.exam.card.ExamCard2View
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.examsLayOut
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ExamsTagsTest {

    @Test
    fun categoryChipsFilterTheLoadedExams() {
        val user = signInExamsUser()
        // Random UUIDs make the category names unique, so a chip lookup by text finds exactly one
        // match.
        val names = listOf("Urine ${UUID.randomUUID()}", "Heart ${UUID.randomUUID()}")
        val categories = names.mapIndexed { i, n ->
            ExamCategory().apply { name = ObjectLanguage().apply { hashLanguage["ptbr"] = n }; order = 100L + i; save() }
        }
        examsIdle()
        // "Urine test" goes in the first category; "Echo" and "ECG" go in the second.
        listOf("Urine test" to categories[0], "Echo" to categories[1], "ECG" to categories[1]).forEach { (n, c) ->
            Exam().apply {
                userId = user.id; name = n; examDate = Timestamp.now(); fileType = "pdf"
                category = c; categoryId = c.id; save()
            }
        }
        examsIdle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectPosition(2)
        examsIdle()
        // Clicking this layout switches to the tags view that holds the chip group and list.
        activity.findViewById<View>(R.id.my_data_exams_type_layout).performClick()
        examsIdle()

        val list = activity.findViewById<View>(R.id.exams_tags_exams).findViewById<RecyclerView>(R.id.custom_user_exams)
        // Lays out the list first so every position has a holder. A set makes the check ignore row
        // order.
        fun shown(): Set<String> {
            examsLayOut(list)
            return (0 until list.adapter!!.itemCount).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<ExamCard2View>(R.id.item_custom_exam_card_view_2).txtName.text.toString()
            }.toSet()
        }
        val group = activity.findViewById<ChipGroup>(R.id.custom_exam_category_chip_group)
        fun chip(text: String): Chip {
            val all = ArrayList<View>()
            group.findViewsWithText(all, text, View.FIND_VIEWS_WITH_TEXT)
            // single() fails if no chip or more than one chip carries the text.
            return all.filterIsInstance<Chip>().single()
        }
        assertEquals(setOf("Urine test", "Echo", "ECG"), shown())
        chip(names[1]).performClick()
        // The second category's chip keeps only its two exams.
        assertEquals(setOf("Echo", "ECG"), shown())
        chip(names[0]).performClick()
        assertEquals(setOf("Urine test"), shown())
        // The "all" chip brings back all three exams.
        chip(activity.getString(R.string.custom_exams_category_all)).performClick()
        assertEquals(3, shown().size)
    }
}
