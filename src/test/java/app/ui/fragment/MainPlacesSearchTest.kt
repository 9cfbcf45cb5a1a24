/*
 * Exercises the places search tab. Each test writes place documents straight into the Firestore
 * places collection, opens the search fragment from tab 1 and drives it through its search view,
 * menu items, map and dialogs. One token per test instance is saved as every place's lastName, so
 * a search for the token is expected to return just the places that test wrote. Map checks read
 * markers and the camera from the SupportMapFragment's map, and alert checks filter the shown
 * dialogs by their content text. The tests cover a marker tap opening a place sheet with dial and
 * chat, a repeated not-found dialog, the insurance filter, and GPS loss and recovery.
 */
package app.ui.fragment

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.appcompat.widget.SearchView
import app.exam.dialog.PlaceBottomSheetFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import br.com.brirebex.sauver.ui.view.place.PlaceHeadView
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import br.com.brirebex.sauver.ui.view.groupchip.MultiChoiceGroupChip
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainPlacesSearchTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own token.
     */
    private val token = System.nanoTime().toString().takeLast(9)

    /**
     * The type follows doctor. A non-null insuranceId adds one accepted insurance named with the
     * token, and null leaves acceptInsurances an empty list. Longitude is fixed, so latitude alone
     * tells the markers apart.
     */
    private fun place(id: String, name: String, doctor: Boolean, lat: Double, insuranceId: String? = null) {
        FirebaseFirestore.getInstance().collection("places").document(id).set(mapOf(
            "name" to name, "lastName" to token, "isDoctor" to doctor, "specialty" to "Cardiologia",
            "type" to if (doctor) "doctor" else "company",
            "acceptInsurances" to listOfNotNull(insuranceId?.let { mapOf("id" to it, "name" to mapOf("ptbr" to "Plano $token")) }),
            "address" to mapOf("latitude" to lat, "longitude" to -54.6)))
    }

    private fun openSearch(): Pair<MainActivity, PlacesSearchFragment> {
        signIn(doctor = false)
        val activity = start()
        tab(activity, 1)
        // The primary navigation fragment is taken as the search screen, so tab 1 must have made
        // it primary; otherwise the cast throws.
        return activity to activity.supportFragmentManager.primaryNavigationFragment as PlacesSearchFragment
    }

    /**
     * getMapAsync hands the map to a callback; idle runs the pending work so the callback has set
     * map before the non-null assertion.
     */
    private fun map(fragment: PlacesSearchFragment): GoogleMap {
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.search_map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        return map!!
    }

    /**
     * Returns every dialog still showing whose simple-alert content equals text. A dialog without
     * that view turns its null text into the string null, so it matches no real message.
     */
    private fun alerts(text: String) = ShadowDialog.getShownDialogs()
        .filter { it.isShowing && it.findViewById<TextView>(R.id.dialog_inflate_alert_simple_content)?.text.toString() == text }

    /**
     * Passing true submits the query as a search-key press would. searchMenuItem must be non-null,
     * so the options menu has to be built first.
     */
    private fun submit(fragment: PlacesSearchFragment, text: String) {
        (fragment.searchMenuItem!!.actionView as SearchView).setQuery(text, true)
        idle()
    }

    @Test
    fun textSearchPutsTheFoundPlacesOnTheMapAndAMarkerTapOpensThePlaceSheet() {
        place("a$token", "clara", true, -20.40, "ins$token")
        // The phone number is added by a separate update so the sheet's dial check has a number to
        // look for.
        FirebaseFirestore.getInstance().document("places/a$token").update(mapOf("phone" to "6733334444"))
        place("b$token", "vida clinic", false, -20.50)
        val (activity, fragment) = openSearch()

        submit(fragment, token)
        val map = map(fragment)
        // Sorting and then reversing orders the latitudes from highest to lowest, so -20.40 comes
        // before -20.50 whatever order the markers were added in.
        assertEquals(listOf(-20.40, -20.50), map.markers.map { it.position.latitude }.sorted().reversed())

        // The marker is picked by its exact latitude, the same literal that place() wrote for
        // clara.
        map.clickMarker(map.markers.first { it.position.latitude == -20.40 })
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("PlaceBottomSheet") as PlaceBottomSheetFragment
        val shown = texts(sheet.dialog!!.window!!.decorView)
        // The name is matched by prefix with a capital C, so any text the sheet adds after it
        // still passes.
        assertTrue(shown.toString(), shown.any { it.startsWith("Clara") })
        assertTrue(shown.toString(), shown.containsAll(listOf("Cardiologia", "Plano $token", "6733334444")))
        // The sheet's dial and, for a doctor, chat with that place.
        val head = sheet.dialog!!.findViewById<PlaceHeadView>(R.id.bottom_sheet_place)
        // Each tap comes only after the main looper has run 400 ms of scheduled work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        head.call.performClick()
        assertEquals("tel:6733334444", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        head.chat.performClick()
        idle()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatMessagesActivity::class.java.name, chat.component!!.className)
        // The chat intent carries the place as a PLACE extra, and its text must include the
        // document id.
        assertTrue(chat.getStringExtra("PLACE")!!.contains("a$token"))
    }

    @Test
    fun anEmptyResultShowsTheNotFoundDialogEachTime() {
        val (activity, fragment) = openSearch()
        val notFound = activity.getString(R.string.search_not_found)

        submit(fragment, "nothing$token")
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        assertEquals(notFound, first.findViewById<TextView>(R.id.dialog_inflate_alert_simple_content).text.toString())
        // The confirm button of the first alert is tapped before the second search runs.
        first.findViewById<TextView>(R.id.dialog_inflate_alert_simple_confirm).performClick()
        idle()

        submit(fragment, "still nothing$token")
        val second = ShadowDialog.getLatestDialog()
        // The second search must show a new dialog object, not the first one again, so the
        // not-found alert is built anew for each empty result.
        assertNotSame(first, second)
        assertTrue(second.isShowing)
        assertEquals(notFound, second.findViewById<TextView>(R.id.dialog_inflate_alert_simple_content).text.toString())
    }

    @Test
    fun theInsuranceFilterKeepsOnlyThePlacesThatAcceptIt() {
        Insurance().apply { id = "ins$token"; name.hashLanguage["ptbr"] = "Plano $token" }.save()
        place("c$token", "clara", true, -20.40, "ins$token")
        place("d$token", "vida clinic", false, -20.50)
        val (activity, fragment) = openSearch()
        submit(fragment, token)
        // Both places match the token before any filter, which gives the baseline of two markers.
        assertEquals(2, map(fragment).markers.size)

        shadowOf(activity).clickMenuItem(R.id.menu_search_doctor_filter)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val chips = dialog.findViewById<MultiChoiceGroupChip<Insurance>>(R.id.dialog_inflate_search_filter_insurance)
        (0 until chips.group.childCount).map { chips.group.getChildAt(it) }
            .first { texts(it).contains("Plano $token") }
            .findViewById<TextView>(R.id.custom_selectable_chip).performClick()
        dialog.findViewById<TextView>(R.id.dialog_inflate_search_filter_apply).performClick()
        idle()

        // Only clara accepts the chosen insurance, so a single marker at -20.40 should remain.
        assertEquals(listOf(-20.40), map(fragment).markers.map { it.position.latitude })
    }

    @Test
    fun gpsOffShowsTheGpsErrorAndTheFallbackMapAndMyLocationCentresOnTheFix() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Location permissions are granted but both providers are turned off before the screen
        // opens, so the GPS error is expected as soon as the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val (activity, fragment) = openSearch()
        val gpsError = activity.getString(R.string.dialog_error_content_off_line_gps_problem)

        // single() fails if the GPS error is showing twice or not at all.
        val dialog = alerts(gpsError).single()
        // With no location fix, the map is expected at zoom 4.
        assertEquals(4f, map(fragment).cameraPosition.zoom)
        dialog.findViewById<TextView>(R.id.dialog_inflate_alert_simple_confirm).performClick()
        idle()

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With GPS on again, the my-location menu item starts the search for a fix.
        shadowOf(activity).clickMenuItem(R.id.menu_search_doctor_my_location)
        idle()
        // While seeking, GPS going off shows the error and coming back on does not.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        idle()
        // The new error is dismissed before GPS comes back, so the empty check below covers only
        // alerts raised afterwards.
        alerts(gpsError).single().findViewById<TextView>(R.id.dialog_inflate_alert_simple_confirm).performClick()
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        idle()
        // alerts keeps only showing dialogs, so an empty list means that turning GPS back on
        // raised no new error.
        assertTrue(alerts(gpsError).isEmpty())

        // The simulated fix lies between the two latitudes used above. Once it is delivered, the
        // camera should centre on it at zoom 15 with a marker at its exact coordinates.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -20.45; longitude = -54.61 })
        idle()
        val map = map(fragment)
        assertEquals(-20.45, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(15f, map.cameraPosition.zoom)
        assertTrue(map.markers.any { it.position.latitude == -20.45 && it.position.longitude == -54.61 })
    }
}
