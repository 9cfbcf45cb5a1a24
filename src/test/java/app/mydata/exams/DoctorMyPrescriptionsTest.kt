/*
 * Checks the patient side of the prescriptions tab under Robolectric against seeded Firestore
 * data: the list, its local search and the path from a tapped row into the PDF viewer. The
 * prescription helper writes each document and drains the main looper before returning, so all
 * data exists before MainActivity is built. The test then moves to position 2 and tab 1 and reads
 * the adapter's items. It types into the search field, lays out the recycler so row views exist,
 * clicks the first row and follows the started intent into OpenPdfActivity.
 */
package app.mydata.exams

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import br.com.brirebex.sauver.ui.view.EditSearchView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DoctorMyPrescriptionsTest {

    /**
     * createdAt is the current time minus whole days of 86,400,000 ms, so daysAgo = 40 lands
     * 3,456,000,000 ms back. The Int is multiplied by a Long, so the product is a Long and cannot
     * overflow an Int. Saving is followed by idle so the write is done before the next step.
     */
    private fun prescription(patientId: String, doctorName: String, daysAgo: Int, active: Boolean = true) =
        Prescription().apply {
            doctor = Doctor(User().apply { name = doctorName; lastName = "Md" })
            patient = Patient(User(patientId)); userId = patientId; this.active = active
            createdAt = Timestamp(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
        }.also { it.save(); idle() }

    /** The patient's active prescriptions newest first, filtered locally by doctor name or date, a tap opens the PDF (an unknown one shows the error). */
    @Test
    fun myPrescriptionsNewestFirstFilteredLocallyAndOpenThePdf() {
        // The signed-in user has isDoctor set to false, and its id owns the first three
        // prescriptions below.
        val me = DoctorTests.signInDoctor { isDoctor = false }
        // Four prescriptions are seeded. Carla's is inactive and Dario's belongs to a fresh User
        // id, so only Olga (40 days old) and Bruno (1 day old) should reach this user's list.
        prescription(me.id, "Olga", daysAgo = 40)
        val newest = prescription(me.id, "Bruno", daysAgo = 1)
        prescription(me.id, "Carla", daysAgo = 0, active = false)
        prescription(User().id, "Dario", daysAgo = 0)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectPosition(2)
        idle()
        val tabs = activity.findViewById<TabLayout>(R.id.my_data_tab)
        tabs.getTabAt(1)!!.select()
        idle()
        val view = activity.findViewById<View>(R.id.my_data_prescriptions)
        val recycler = view.findViewById<RecyclerView>(R.id.custom_prescriptions)
        val adapter = recycler.adapter as card.adapter.PrescriptionAdapter
        // Newest first: Bruno, created 1 day ago, comes before Olga, created 40 days ago.
        assertEquals(listOf("Bruno Md", "Olga Md"), adapter.items.map { it!!.doctor.name })

        val search = activity.findViewById<EditSearchView>(R.id.my_data_prescriptions_search).edeSearch
        // The lowercase query still matches "Olga Md", so the name match ignores case.
        search.setText("olga")
        idle()
        assertEquals(listOf("Olga Md"), adapter.items.map { it!!.doctor.name })
        // The query is built with the adapter's own dateFormat so it matches the text the filter
        // compares. Olga's date is 40 days earlier, so only Bruno remains.
        search.setText(adapter.dateFormat.format(newest.createdAt!!.toDate()))
        idle()
        assertEquals(listOf("Bruno Md"), adapter.items.map { it!!.doctor.name })

        // Rows only get view holders after a measure and layout pass. Without this,
        // findViewHolderForAdapterPosition returns null and the !! below fails.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertTrue(opened.component!!.className.endsWith("OpenPdfActivity"))
        // The OPEN_PDF extra is a string that contains the prescription id. The next check swaps
        // that id out to build a request for a missing file.
        assertTrue(opened.getStringExtra("OPEN_PDF")!!.contains(newest.id))
        // The viewer, built from the captured intent, renders the stored PDF as exactly one page.
        assertEquals(1, DoctorTests.openPdf(opened).pdfView.pageCount)
        // a prescription the server does not hold: the viewer's error
        val unknown = DoctorTests.openPdf(opened.putExtra("OPEN_PDF", opened.getStringExtra("OPEN_PDF")!!.replace(newest.id, "unknown")))
        // For the unknown id, the PDF view is hidden and the information view shows the
        // open_pdf_error string.
        assertEquals(listOf(View.GONE, unknown.getString(R.string.open_pdf_error)),
            listOf(unknown.pdfView.visibility, OpenPdfActivity.getInformationView(unknown).content))
    }
}
