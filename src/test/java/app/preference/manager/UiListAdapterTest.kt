/*
 * Tests the list-adapter base through two subclasses. PlaceAdapter covers filtering against the
 * full list, updateItems resetting both lists and the empty-state callback. PatientAdapter covers
 * paging, where a null loading row is appended to the shown items but kept out of the full list.
 * The filter helper runs ListAdapterFilter and polls the main looper until its completion callback
 * fires, because results are published asynchronously.
 */
package app.preference.manager

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.signature.place.PlaceAdapter
import app.ui.adapter.patient.PatientAdapter
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests
import br.com.brirebex.sauver.ui.activity.patient.PatientSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiListAdapterTest {

    /** Filters as the allowed-doctors screen does, and waits for the result to reach the main thread. */
    private fun filter(adapter: ListAdapter<*>, query: String) {
        // Polls up to 300 times, sleeping 10 ms and draining the main looper on each round, for
        // about 3 seconds in all. assertTrue fails if the completion callback never ran.
        var done = false
        ListAdapter.ListAdapterFilter(adapter).filter(query) { done = true }
        repeat(300) { if (!done) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(done)
    }

    @Test
    fun filterSearchesTheFullListAndUpdateItemsResetsBothLists() {
        // Records every onEmptyChanged value, so last() is the most recent state.
        val empty = mutableListOf<Boolean>()
        val places = listOf("Ana", "Bruno", "Bianca").map { Place().apply { name = it } }
        val adapter = PlaceAdapter(places, 0, object : PlaceAdapter.PlaceListener<Place> {
            override fun onItemClick(item: Place, position: Int?) {}
            override fun onDelete(item: Place, position: Int) {}
            override fun onEmptyChanged(isEmpty: Boolean) { empty += isEmpty }
        })
        fun shown() = adapter.items.map { it.name }

        filter(adapter, "b")
        // The lowercase "b" matches the capitalised "Bruno" and "Bianca", so matching ignores
        // case.
        assertEquals(listOf("Bruno", "Bianca"), shown())
        filter(adapter, "an")   // the full list, not only the rows shown
        assertEquals(listOf("Ana", "Bianca"), shown())
        filter(adapter, "zz")
        // With no match, the shown list empties and onEmptyChanged reports true.
        assertEquals(listOf(emptyList<String>(), true), listOf(shown(), empty.last()))
        filter(adapter, "")
        // An empty query brings back every place in its original order and reports not empty.
        assertEquals(listOf(listOf("Ana", "Bruno", "Bianca"), false), listOf(shown(), empty.last()))

        adapter.updateItems(listOf(Place().apply { name = "Carla" }))
        // updateItems also replaced the full list: an empty query now yields only Carla, not the
        // three earlier places.
        filter(adapter, "")
        assertEquals(listOf("Carla"), shown())
        adapter.updateItems(emptyList())
        // An empty update reports the empty state at once, with no filter call.
        assertTrue(empty.last())
    }

    /**
     * The patients list as the doctor scrolls it: no page while the end is far, then near the end one
     * request with a null loading row (not in the full list) that gives way to the page.
     */
    @Test
    fun nextPageLoadsNearTheEndOnceWithALoadingRowKeptOutOfTheFullList() {
        DoctorTests.signInDoctor()
        val family = DoctorTests.word()
        // Creates 22 patients, Rui00 to Rui21, who share one generated family word, so the search
        // returns only these.
        repeat(22) { DoctorTests.patient("Rui%02d".format(it), family) }
        val activity = Robolectric.buildActivity(PatientSearchActivity::class.java).setup().get()
        DoctorTests.idle()
        DoctorTests.search(activity.window.decorView, R.id.doctor_patient_search, family)
        val recycler = activity.findViewById<RecyclerView>(R.id.custom_patients)
        val adapter = recycler.adapter as PatientAdapter
        fun layout() {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 600)
        }
        layout()
        // In a 600 px viewport the last visible position plus 5 is still at most 20, so the end is
        // not near and no page is asked for. The first load holds 20 of the 22 patients.
        assertTrue((recycler.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 5 <= 20)
        assertEquals(20, adapter.itemCount)

        recycler.scrollToPosition(19)
        layout()
        recycler.scrollBy(0, -50)   // a second scroll before the page arrives asks nothing more
        // Scrolling to the end requested the next page: a null loading row was appended, giving 20
        // + 1 = 21.
        assertEquals(21, adapter.itemCount)
        assertNull(adapter.items.last())
        // The full list keeps only the 20 real rows, with no placeholder.
        assertEquals(20, adapter.full.size)
        assertFalse(adapter.full.contains(null))

        DoctorTests.idle()
        // Once the page arrives, the loading row is replaced by the 2 remaining patients (20 + 2 =
        // 22), and items and full match again.
        assertEquals(22, adapter.itemCount)
        assertFalse(adapter.items.contains(null))
        assertEquals(adapter.items, adapter.full)
    }
}
