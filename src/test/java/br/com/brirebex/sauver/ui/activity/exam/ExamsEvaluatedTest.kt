/*
 * Checks the evaluated exam screen and its bookmark toggle against the home screen under
 * Robolectric. It seeds a bookmarkable health-data type and an evaluated exam with one section and
 * one item, then opens the exam from its home card using the intent that card starts. Each
 * bookmark tap is confirmed in the user's userHealthData document, and the health-data cards of
 * the home activity, still alive, must follow: one card after adding, and the empty message after
 * removing.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamItemSection
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.ObjectLanguage
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import br.com.brirebex.sauver.ui.view.exam.card.ExamCardView
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.examsRowAt
import br.com.brirebex.sauver.ui.view.exam.examsLayOut
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import br.com.brirebex.sauver.ui.view.exam.valuated.card.ExamSectionItemCardView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import exam.item.view.card.ExamItemCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ExamsEvaluatedTest {

    /**
     * Builds a localized text holding only the "ptbr" entry, which is the text the cards are
     * expected to display.
     */
    private fun lang(text: String) = ObjectLanguage().apply { hashLanguage["ptbr"] = text }

    @Test
    fun evaluatedExamShowsSections_bookmarkAddsThenRemovesHealthData_homeCardsFollow() {
        val user = signInExamsUser()
        // A unique refId keeps the bookmark check tied to this run's item only.
        val refId = "glucose-${UUID.randomUUID()}"
        HealthDataTypes().apply { id = refId; isBookmarkable = true; save() }
        Exam().apply {
            userId = user.id; name = "Blood panel"; examDate = Timestamp.now(); isEvaluated = true
            // The item's sectionId "s1" matches this section's key, which is what places Glucose
            // inside the Biochemistry card.
            itemSections = mutableListOf(ExamItemSection().apply { key = "s1"; name = lang("Biochemistry") })
            items = mutableListOf(ExamItem().apply {
                sectionId = "s1"; this.refId = refId; type = "number"; status = "kHigh"
                name = lang("Glucose"); valueNumber = 130.0; unit = "mg/dL"
            })
            save()
        }
        examsIdle()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        examsIdle()
        val homeList = home.findViewById<ExamsView>(R.id.home_exams).findViewById<RecyclerView>(R.id.custom_user_exams)
        examsRowAt(homeList, 0).findViewById<ExamCardView>(R.id.item_custom_exam_card_view).performClick()
        examsIdle()
        // The evaluated screen is built from the exact intent the home card started, so it
        // receives the same extras.
        val intent = shadowOf(home).nextStartedActivity
        val activity = Robolectric.buildActivity(ExamEvaluatedActivity::class.java, intent).setup().get()
        examsIdle()
        val end = System.currentTimeMillis() + 5000
        val sections = activity.findViewById<RecyclerView>(R.id.custom_exam_sections_and_items)
        // The sections adapter is attached after an asynchronous load, so this polls for up to 5
        // seconds. It does not assert; a timeout shows up as a null view holder below.
        while (sections.adapter == null && System.currentTimeMillis() < end) { Thread.sleep(20); examsIdle() }
        // Lays the list out so that position 0 has a view holder.
        examsLayOut(sections)
        val sectionCard = sections.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<ExamSectionItemCardView>(R.id.item_custom_exam_section_item_card_view)
        assertEquals("Biochemistry", sectionCard.txtName.text.toString())
        // Looked up afresh on every call, because a bookmark click may rebind the row and replace
        // the item card.
        fun itemCard() = (sections.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<ExamSectionItemCardView>(R.id.item_custom_exam_section_item_card_view).lnlItems.getChildAt(0) as ExamItemCardView)
        assertEquals("Glucose", itemCard().txtName.text.toString())
        assertEquals(View.VISIBLE, itemCard().imvBookmark.visibility)

        val health = FirebaseFirestore.getInstance().collection("userHealthData").document(user.id!!)
        // Reads userHealthData/<userId> and checks whether its "data" map has the refId. A missing
        // document or field yields false.
        fun bookmarked(): Boolean = (health.get().also { examsIdle() }.result.get("data") as? Map<*, *>)?.containsKey(refId) == true
        val homeCards = home.findViewById<RecyclerView>(R.id.custom_user_health_datas)

        itemCard().imvBookmark.performClick()
        examsIdle()
        assertTrue(bookmarked())
        // Bookmarking must leave the evaluated screen open.
        assertEquals(false, activity.isFinishing)
        // The still-running home activity reloads its health-data cards: one card for the one
        // bookmark.
        assertEquals(1, homeCards.adapter!!.itemCount)
        assertEquals(View.VISIBLE, homeCards.visibility)

        // Lays the list out again before the second click, since the first click may have rebound
        // the row.
        examsLayOut(sections)
        itemCard().imvBookmark.performClick()
        examsIdle()
        assertEquals(false, bookmarked())
        // with nothing bookmarked the home shows its empty message instead of the cards
        assertEquals(View.GONE, homeCards.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.custom_user_health_datas_information).visibility)
    }
}
