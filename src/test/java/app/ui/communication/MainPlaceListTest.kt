package app.ui.communication

import android.content.Intent
import androidx.appcompat.widget.SearchView
import app.ui.fragment.CommunicationFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainPlaceListTest {

    private val token = System.nanoTime().toString().takeLast(9)

    private fun place(id: String, name: String, doctor: Boolean, phone: String? = null) {
        FirebaseFirestore.getInstance().collection("places").document(id).set(mapOf(
            "name" to name, "lastName" to token, "isDoctor" to doctor, "phone" to phone,
            "address" to mapOf("latitude" to -20.4, "longitude" to -54.6)))
    }

    @Test
    fun doctorsAndClinicsPagesSearchAndListTheirOwnKind() {
        place("c$token", "clara", true)
        place("b$token", "bruno", true)
        place("v$token", "vida", false, " 6733334444 ")
        signIn(doctor = false)
        val activity = start()
        tab(activity, 3)
        val communication = shown(activity) as CommunicationFragment

        fun searchPage(page: Int, type: String): List<String> {
            communication.tabLayout.getTabAt(page)!!.select()
            idle()
            val list = communication.childFragmentManager.fragments
                .filterIsInstance<PlaceListFragment>().first { it.arguments?.getString("PLACE_TYPE") == type }
            (list.searchItem!!.actionView as SearchView).setQuery(token, true)
            idle()
            return texts(list.requireView().findViewById(R.id.communication_place_places))
                .filter { it.endsWith(token) }
        }

        assertEquals(listOf("Bruno $token", "Clara $token"), searchPage(1, "doctor"))
        assertEquals(listOf("Vida $token"), searchPage(2, "company"))

        // The clinic's phone opens the dialer.
        val clinics = communication.childFragmentManager.fragments
            .filterIsInstance<PlaceListFragment>().first { it.arguments?.getString("PLACE_TYPE") == "company" }
        clinics.requireView().findViewById<android.view.View>(R.id.custom_place_company_card_phone).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:6733334444", dial.dataString)
    }
}
