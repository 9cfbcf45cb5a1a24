/*
 * Checks the exam-orders list on the My Data screen. Two orders with different doctors are saved,
 * then MainActivity is moved to position 2 and that screen's third tab. The test reads the card
 * names, filters them by typing into the search field, and taps the remaining card. The last
 * asserts follow that click into OpenPdfActivity and load the PDF through DoctorTests.openPdf,
 * expecting one page.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.exam.card.ExamOrderCardView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamsOrdersTest {

    @Test
    fun myDataOrdersListSearchAndOpenTheOrderPdf() {
        val user = signInExamsUser()
        // The two orders differ only in their doctor, so the search below can only tell them apart
        // by the doctor's name.
        val orders = listOf("Maria Souza", "Joao Alves").map { doctorName ->
            ExamOrder().apply {
                userId = user.id; name = "Order"; doctorId = "doc-$doctorName"
                doctor = Doctor().apply { name = doctorName }
                save()
            }
        }
        examsIdle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // selectPosition(2) picks MainActivity's third position and getTabAt(2) the third tab
        // inside it; each step is idled before the next.
        activity.selectPosition(2)
        examsIdle()
        activity.findViewById<TabLayout>(R.id.my_data_tab).getTabAt(2)!!.select()
        examsIdle()

        val list = activity.findViewById<RecyclerView>(R.id.custom_exam_orders)
        fun names(): List<String> {
            examsLayOut(list)
            return (0 until list.adapter!!.itemCount).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<ExamOrderCardView>(R.id.item_custom_exam_order_card_view).txtName.text.toString()
            }
        }
        assertEquals(2, names().size)
        // "maria" is lower case while the saved name is "Maria Souza", so one row is left only if
        // the filter ignores case.
        activity.findViewById<EditSearchView>(R.id.my_data_exam_orders_search).edeSearch.setText("maria")
        examsIdle()
        val shown = names()
        assertEquals(1, shown.size)
        // endsWith allows card text that carries other words before the doctor's name.
        assertTrue(shown[0].endsWith("Maria Souza"))

        list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_custom_exam_order_card_view).performClick()
        examsIdle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OpenPdfActivity::class.java.name, intent.component!!.className)
        // The URL must hold the id of orders[0], the order that was still listed after filtering.
        assertTrue(intent.getStringExtra("OPEN_PDF")!!.contains("/examOrder/${orders[0].id}/pdf"))
        assertEquals(1, DoctorTests.openPdf(intent).pdfView.pageCount)
    }
}
