/*
 * Tests the doctor's medicament search under Robolectric, going through DoctorTests helpers. It
 * seeds 25 medicaments that share a random search word, then checks the empty state for a word
 * that matches nothing and a case-insensitive match. It also checks paging, 20 rows first and 25
 * after scrolling, with no further growth, and that tapping a row returns the medicament as JSON
 * under "MEDICAMENT" with RESULT_OK.
 */
package br.com.brirebex.sauver.ui.activity.medicament

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests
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
class DoctorMedicamentSearchTest {

    private fun search(activity: Activity, text: String) = DoctorTests.search(activity.window.decorView, R.id.doctor_medicament_search, text)

    /**
     * A 40000 px tall layout binds every row at once; reaching the last bound row is what triggers
     * loading the next page.
     */
    private fun layout(recycler: RecyclerView) = DoctorTests.layout(recycler, 40000)

    /** The paged query on `medicament` (20 a page up to the last), the empty state, a tap returns the medicament. */
    @Test
    fun searchPagesThroughMedicamentsAndReturnsThePickedOne() {
        DoctorTests.signInDoctor()
        val word = DoctorTests.word()
        // Each medicament's search list holds only the word, which is the term the screen queries
        // by.
        repeat(25) { i ->
            Medicament().apply { name = "Dipirona $i"; price = 12.5f; laboratory = "Lab"; search = mutableListOf(word) }.save()
        }
        idle()
        val activity = Robolectric.buildActivity(MedicamentSearchActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), MedicamentSearchActivity::class.java)).setup().get()
        idle()

        // The extra "x" makes the term match nothing, so the empty-state message must show.
        search(activity, word + "x")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.custom_medicaments_information).visibility)

        search(activity, word.uppercase())   // stored lowercase, found whatever the case typed
        val recycler = activity.findViewById<RecyclerView>(R.id.custom_medicaments)
        assertEquals(20, recycler.adapter!!.itemCount)
        // Two layout passes bring in the second page, 5 more rows for 25 in total.
        layout(recycler)
        layout(recycler)
        assertEquals(25, recycler.adapter!!.itemCount)
        // Further passes must not grow the list once all 25 are loaded.
        layout(recycler)
        layout(recycler)
        assertEquals(25, recycler.adapter!!.itemCount)

        val card = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(DoctorTests.texts(card as android.view.ViewGroup).contains("Dipirona"))
        card.findViewById<View>(R.id.item_custom_medicament_card_view).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result extra is a Gson-serialized Medicament, decoded the same way here.
        val picked = Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("MEDICAMENT"), Medicament::class.java)
        assertTrue(picked.name.startsWith("Dipirona"))
    }
}
