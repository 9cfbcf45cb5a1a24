/*
 * Robolectric tests for the main screen's inner pagers, its first-visit intro and pull-to-refresh.
 * Each test uses the MainScreen helpers in order: it signs in a fresh patient, launches
 * MainActivity, switches bottom tabs and reads the fragment on top. The private helpers find the
 * resumed page in a fragment's child manager, read tab titles, fire the SwipeRefreshLayout
 * listener by reflection, and collect intro overlays from the decor view. Data written straight to
 * Firestore carries the token, so assertions can filter for this test's rows. idle() follows every
 * click and store write, because tasks and layouts only complete when the main looper runs.
 */
package br.com.brirebex.sauver.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.mydata.exams.MyDataExamOrdersFragment
import app.mydata.exams.MyDataExamsFragment
import app.mydata.exams.MyDataPrescriptionsFragment
import app.prefs.PreferenceManager
import app.ui.communication.PlaceListFragment
import app.ui.communication.PlaceMapFragment
import app.ui.fragment.CommunicationFragment
import app.ui.fragment.HomeFragment
import app.ui.fragment.MyDataFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import showcase.FancyShowCaseView
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainPagersTest {

    /**
     * The last nine digits of System.nanoTime as text, fixed per test instance. For example,
     * 123456789012345 gives "789012345". It is appended to names and ids so that filters such as
     * endsWith(token) pick only rows this test wrote.
     */
    private val token = System.nanoTime().toString().takeLast(9)

    /** The page the pager shows: the only child fragment resumed. */
    private fun page(fragment: Fragment) = fragment.childFragmentManager.fragments.single { it.isResumed }

    /**
     * Reads the tab texts in index order, so with tabCount 3 it reads tabs 0, 1 and 2. The !!
     * makes the helper throw if a tab at an index is missing rather than skip it.
     */
    private fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** Calls the listener the app set, as a finished pull gesture does. */
    private fun pull(layout: SwipeRefreshLayout) {
        // The listener is kept in a private field with no public getter, so it is read by
        // reflection. getDeclaredField throws NoSuchFieldException if the field is not found,
        // which fails the test.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Running the looper first lets the reload's tasks finish, so the next check requires the
        // app itself to have turned the spinner off.
        idle()
        assertFalse(layout.isRefreshing)
    }

    /**
     * Only direct children of the decor view are checked, so an overlay placed deeper in the
     * hierarchy would not be counted.
     */
    private fun intros(activity: MainActivity) =
        (activity.window.decorView as ViewGroup).children.filterIsInstance<FancyShowCaseView>().toList()

    @Test
    fun myDataAndCommunicationPagersFollowTheirTabsAndSwipes() {
        signIn(doctor = false)
        val activity = start()
        // Expected titles are built from the string resources and uppercased with the default
        // locale, because the assertions compare them with tab texts that are shown in capitals.
        fun text(id: Int) = activity.getString(id).uppercase(Locale.getDefault())

        // Option 2 is the My data tab; it is the third of the tags 0 to 4 on the bottom bar.
        tab(activity, 2)
        val myData = shown(activity) as MyDataFragment
        assertEquals(listOf(R.string.my_data_tab_exams, R.string.my_data_tab_prescriptions, R.string.my_data_tab_order).map(::text),
            titles(myData.tabLayout))
        assertTrue(page(myData) is MyDataExamsFragment)
        // Clicking the tab's own view selects it the way a tap does. The pager must then move to
        // the same index and resume the orders page.
        myData.tabLayout.getTabAt(2)!!.view.performClick(); idle()
        assertEquals(2, myData.viewPager.currentItem)
        assertTrue(page(myData) is MyDataExamOrdersFragment)
        // Setting currentItem directly acts as a swipe, and the selected tab must follow it.
        myData.viewPager.currentItem = 1; idle()
        assertEquals(1, myData.tabLayout.selectedTabPosition)
        assertTrue(page(myData) is MyDataPrescriptionsFragment)

        tab(activity, 3)
        val communication = shown(activity) as CommunicationFragment
        // no up arrow is left over from My data
        assertEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertEquals(listOf(R.string.communication_tab_talks, R.string.communication_tab_doctors, R.string.communication_tab_clinics).map(::text),
            titles(communication.tabLayout))
        // The first Communication page is the map. The other two pages are place lists that differ
        // only in their PLACE_TYPE argument.
        assertTrue(page(communication) is PlaceMapFragment)
        communication.tabLayout.getTabAt(2)!!.view.performClick(); idle()
        // Tab 2 must resume the list built with "company", and the next check expects tab 1 to be
        // built with "doctor".
        assertEquals("company", page(communication).arguments?.getString("PLACE_TYPE"))
        communication.viewPager.currentItem = 1; idle()
        assertEquals(1, communication.tabLayout.selectedTabPosition)
        assertEquals("doctor", page(communication).arguments?.getString("PLACE_TYPE"))
    }

    @Test
    fun myDataIntroShowsOnTheFirstVisitOnly() {
        signIn(doctor = false)
        val first = start()
        tab(first, 2)
        // single() fails on both zero and two or more overlays, so this checks that exactly one
        // intro is shown.
        val intro = intros(first).single()
        assertTrue(texts(intro).contains(first.getString(R.string.intro_add_exams)))
        // Stored, so a later launch skips it too.
        assertTrue(PreferenceManager.preference.getString("my_setting", "")!!.contains("\"isSawIntroAddExams\":true"))

        // A second launch in the same test reads the preference saved above. Opening My data again
        // must show the fragment with no overlay.
        val next = start()
        tab(next, 2)
        assertTrue(shown(next) is MyDataFragment)
        assertTrue(intros(next).isEmpty())
    }

    @Test
    fun pullOnHomeReloadsWhatChangedInTheStore() {
        val user = signIn(doctor = false)
        // Both calls build UserHealth for the same user id with one glucose entry whose ptbr name
        // is given. The second call is then expected to show the new name after a pull.
        fun health(name: String) = UserHealth(user.id).apply {
            data["glucose"] = ExamItem().apply { this.name.hashLanguage["ptbr"] = name; type = ExamItem.Type.NUMBER; valueNumber = 92.0 }
        }.save()
        health("Glicose $token")
        val exam = Exam().apply { userId = user.id; name = "Hemograma $token"; examDate = Timestamp.now() }.also { it.save() }
        val prescription = Prescription().apply { userId = user.id; doctor.name = "Lima"; createdAt = Timestamp.now() }.also { it.save() }
        idle()
        // The home tab is the one on top right after launch, so the cast fails if the start route
        // lands elsewhere.
        val home = shown(start()) as HomeFragment
        val prescriptions = home.prescriptionsView.findViewById<RecyclerView>(R.id.custom_prescriptions)
        assertTrue(texts(home.examsView).contains("Hemograma $token"))
        // The store holds one prescription for this user at this point, so the list starts with
        // one item.
        assertEquals(1, prescriptions.adapter!!.itemCount)

        // Changed in the store only: no change flag reaches the views.
        health("Glicemia $token")
        // The exam is updated through the collection reference rather than the model, so the app
        // gets no signal that it changed.
        Exam().collectionReference.document(exam.id).update("name", "Raio X $token")
        val store = Prescription().collectionReference
        // The get task's result can only be read after idle. Its data is then written under a new
        // id "p" plus the token, which gives a second prescription for the same user.
        val copy = store.document(prescription.id).get(); idle()
        store.document("p$token").set(copy.result.data!!); idle()
        // The old name is still shown at this point, which proves the home views do not follow the
        // store live and only the pull below reloads them.
        assertFalse(texts(home.examsView).contains("Raio X $token"))

        pull(home.refreshLayout)
        assertTrue(texts(home.userHealthView).contains("Glicemia $token"))
        assertTrue(texts(home.examsView).contains("Raio X $token"))
        // The list is expected to grow from one item to two, counting the copied document.
        assertEquals(2, prescriptions.adapter!!.itemCount)
    }

    @Test
    fun pullOnAPlacesListReloadsPlacesAddedToTheStore() {
        // Each place stores the token as its lastName. A row then reads "Name token" with the
        // first name capitalised, so "clara" is shown as "Clara" followed by the token.
        fun place(id: String, name: String) = FirebaseFirestore.getInstance().collection("places").document(id).set(mapOf(
            "name" to name, "lastName" to token, "isDoctor" to true,
            "address" to mapOf("latitude" to -20.4, "longitude" to -54.6)))
        place("c$token", "clara")
        signIn(doctor = false)
        val activity = start()
        tab(activity, 3)
        val communication = shown(activity) as CommunicationFragment
        communication.tabLayout.getTabAt(1)!!.view.performClick(); idle()
        val list = page(communication) as PlaceListFragment
        (list.searchItem!!.actionView as SearchView).setQuery(token, true); idle()
        val places = list.requireView().findViewById<View>(R.id.communication_place_places)
        // Only texts ending in the token are kept, and they are sorted so the check does not
        // depend on row order.
        fun names() = texts(places).filter { it.endsWith(token) }.sorted()
        assertEquals(listOf("Clara $token"), names())

        // The second place is added after the list has loaded, so it can only appear through the
        // pull. Sorted, Bruno comes before Clara.
        place("b$token", "bruno")
        idle()
        pull(list.requireView().findViewById(R.id.communication_place_refresh))
        assertEquals(listOf("Bruno $token", "Clara $token"), names())
    }
}
