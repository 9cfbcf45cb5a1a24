/*
 * Drives the places lists on tab 3 of the main screen against raw place documents written straight
 * to Firestore. Each document carries a per-run token as its lastName, so searches and assertions
 * pick out only this run's rows. One test shows the doctors list stays empty until a simulated
 * location fix arrives. The other searches the doctor and company pages, applies an insurance
 * filter from the menu dialog and follows the clinic's call control to a dial intent. Every UI
 * step is followed by idle so asynchronous loads settle first.
 */
package app.ui.communication

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import androidx.appcompat.widget.SearchView
import app.ui.fragment.CommunicationFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.ui.view.groupchip.MultiChoiceGroupChip
import br.com.brirebex.sauver.ui.view.place.PlacesView
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainPlaceListTest {

    /**
     * The last 9 digits of nanoTime serve as a run tag, used as lastName and inside the insurance
     * name.
     */
    private val token = System.nanoTime().toString().takeLast(9)

    /**
     * acceptInsurances is an empty list when insuranceId is null, and otherwise holds one entry
     * with that id and a ptbr name. Every place gets the same coordinates.
     */
    private fun place(id: String, name: String, doctor: Boolean, phone: String? = null, insuranceId: String? = null) {
        FirebaseFirestore.getInstance().collection("places").document(id).set(mapOf(
            "name" to name, "lastName" to token, "isDoctor" to doctor, "phone" to phone,
            "acceptInsurances" to listOfNotNull(insuranceId?.let { mapOf("id" to it, "name" to mapOf("ptbr" to "Plano $token")) }),
            "address" to mapOf("latitude" to -20.4, "longitude" to -54.6)))
    }

    /** The doctors list waits for the device's position: the first load comes with the fix. */
    @Test
    fun theDoctorsListLoadsWhenTheLocationFixComes() {
        place("z$token", "zeca", true)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The location permissions are granted before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signIn(doctor = false)
        val activity = start()
        tab(activity, 3)
        val communication = shown(activity) as CommunicationFragment
        communication.tabLayout.getTabAt(1)!!.select()
        idle()
        // Of the child fragments, the one whose PLACE_TYPE argument is "doctor" holds the doctors
        // list.
        val places = communication.childFragmentManager.fragments.filterIsInstance<PlaceListFragment>()
            .first { it.arguments?.getString("PLACE_TYPE") == "doctor" }.requireView().findViewById<PlacesView>(R.id.communication_place_places)
        // The stored name "zeca" is expected back as "Zeca" followed by the token.
        fun listed() = places.placeListener?.items.orEmpty().any { it?.fullName == "Zeca $token" }
        // Before any location fix the doctor has not been loaded.
        assertFalse(listed())

        // The simulated GPS fix at -20.45, -54.6 is close to the seeded -20.4, -54.6.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -20.45; longitude = -54.6 })
        idle()
        assertTrue(listed())
    }

    @Test
    fun doctorsAndClinicsPagesSearchFilterAndListTheirOwnKind() {
        // The insurance's ptbr name matches the one embedded in clara's acceptInsurances entry.
        Insurance().apply { id = "ins$token"; name.hashLanguage["ptbr"] = "Plano $token" }.save()
        place("c$token", "clara", true, insuranceId = "ins$token")
        place("b$token", "bruno", true)
        // The phone has surrounding spaces; the dial intent below shows them removed.
        place("v$token", "vida", false, " 6733334444 ")
        signIn(doctor = false)
        val activity = start()
        tab(activity, 3)
        val communication = shown(activity) as CommunicationFragment

        // Selects the page's tab, submits the token as the search query and returns only the list
        // texts that end with the token. The filter drops card labels and rows from other runs.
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

        // Only the two doctors appear on the doctor page; vida is not a doctor.
        assertEquals(listOf("Bruno $token", "Clara $token"), searchPage(1, "doctor"))
        // The filter dialog's insurance keeps only the doctor who accepts it.
        shadowOf(activity).clickMenuItem(R.id.menu_search_doctor_filter)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val chips = dialog.findViewById<MultiChoiceGroupChip<Insurance>>(R.id.dialog_inflate_search_filter_insurance)
        (0 until chips.group.childCount).map { chips.group.getChildAt(it) }.first { texts(it).contains("Plano $token") }
            .findViewById<android.view.View>(R.id.custom_selectable_chip).performClick()
        dialog.findViewById<android.view.View>(R.id.dialog_inflate_search_filter_apply).performClick()
        idle()
        assertEquals(listOf("Clara $token"), texts(communication.childFragmentManager.fragments.filterIsInstance<PlaceListFragment>()
            .first { it.arguments?.getString("PLACE_TYPE") == "doctor" }.requireView().findViewById(R.id.communication_place_places))
            .filter { it.endsWith(token) })
        // The company page lists only vida, whose isDoctor is false.
        assertEquals(listOf("Vida $token"), searchPage(2, "company"))

        // The clinic's labelled call control opens the dialer.
        val clinics = communication.childFragmentManager.fragments
            .filterIsInstance<PlaceListFragment>().first { it.arguments?.getString("PLACE_TYPE") == "company" }
        val call = clinics.requireView().findViewById<android.widget.TextView>(R.id.custom_place_company_card_phone)
        assertEquals(activity.getString(R.string.custom_place_information_call), call.text.toString())
        // A positive width shows the call control was laid out, not just present.
        assertTrue(call.width > 0)
        call.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI carries the phone with its surrounding spaces removed.
        assertEquals("tel:6733334444", dial.dataString)
    }
}
