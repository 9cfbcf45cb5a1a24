/*
 * Checks patient search in two places. The first is PatientSearchActivity on its own, whose tapped
 * row comes back as a Gson JSON result. The second is the Patients page of MainActivity's doctor
 * tab, where a tap starts PatientActivity. Rows bind only after a layout pass, which here uses a
 * 20000 px tall list so that every loaded row fits.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionDoctor
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoctorPatientSearchTest {

    /**
     * Looks the search field up in the activity's whole decor view.
     */
    private fun search(activity: Activity, text: String) = DoctorTests.search(activity.window.decorView, R.id.doctor_patient_search, text)

    private fun layout(recycler: RecyclerView) = DoctorTests.layout(recycler, 20000)

    /** Patient search: two characters or more, pages of search-listUsersCall up to the total, empty state, a tap returns the patient. */
    @Test
    fun searchPagesToTheTotalShowsEmptyStateAndReturnsThePatient() {
        DoctorTests.signInDoctor()
        val family = DoctorTests.word()
        // "%02d" pads the index, giving Ana00 to Ana24: 25 patients sharing one family word.
        repeat(25) { DoctorTests.patient("Ana%02d".format(it), family) }
        val activity = Robolectric.buildActivity(PatientSearchActivity::class.java).setup().get()
        idle()

        search(activity, "q")
        // A one-character query is refused with the minimum-length text, formatted with 2.
        assertTrue(DoctorTests.dialogText().contains(activity.getString(R.string.doctor_patient_search_dialog_character).format(2)))

        // The family plus "nobody" matches no one, so the information view shows the not-found
        // text.
        search(activity, family + "nobody")
        val information = activity.findViewById<View>(R.id.custom_patients_information)
        assertEquals(View.VISIBLE, information.visibility)
        assertTrue(DoctorTests.texts(information as android.view.ViewGroup).contains(activity.getString(R.string.custom_patients_not_found)))

        search(activity, family)
        val recycler = activity.findViewById<RecyclerView>(R.id.custom_patients)
        assertEquals(View.VISIBLE, recycler.visibility)
        // The first page holds 20 of the 25 matches. The layout passes below load the other 5, and
        // once 25 is reached another pass changes nothing.
        assertEquals(20, recycler.adapter!!.itemCount)
        layout(recycler)   // the last rows show: the next page loads
        layout(recycler)
        assertEquals(25, recycler.adapter!!.itemCount)
        layout(recycler)   // the total is reached: no loading row, no further page
        assertEquals(25, recycler.adapter!!.itemCount)

        recycler.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_custom_patient_card_view).performClick()
        idle()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The tapped patient comes back as JSON under PATIENT. Row 0 is expected to be Ana00, and
        // the screen then finishes.
        val patient = Gson().fromJson(result.getStringExtra("PATIENT"), User::class.java)
        assertEquals("Ana00", patient.name)
        assertTrue(activity.isFinishing)
    }

    /** From the doctor tab, a tap on the Patients page opens the record, with the access read from allowedInteractionDoctorsMirror. */
    @Test
    fun doctorTabOpensTheRecordWithTheDoctorsAccess() {
        val doctor = DoctorTests.signInDoctor()
        val family = DoctorTests.word()
        val allowed = DoctorTests.patient("Gil", family)
        DoctorTests.patient("Hugo", family)
        // Only Gil is in the doctor's patients map. Hugo shares the family word, so both are
        // listed.
        AllowedInteractionDoctor().apply { id = doctor.id; patients = mutableMapOf(allowed.id to true) }.save()
        idle()
        val (activity, recycler) = DoctorTests.searchDoctorTab(2, family)
        layout(recycler)
        // The default given to getBooleanExtra is the opposite of the expected value, so a missing
        // PATIENT_PERMISSION extra fails the check. Row 0 is expected to be Gil and row 1 Hugo.
        for ((row, permitted) in listOf(0 to true, 1 to false)) {
            recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            idle()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(PatientActivity::class.java.name, opened.component!!.className)
            assertEquals(permitted, opened.getBooleanExtra("PATIENT_PERMISSION", !permitted))
        }
    }
}
