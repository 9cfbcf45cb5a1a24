/*
 * Robolectric tests for the permission screens: the patient's allowed doctors list, the pick list
 * of doctors not yet allowed, the authorize screen, pending contact requests, and a doctor's view
 * of one patient. Data comes from the AllowTests helpers. signIn stores the patient, place returns
 * a new place id, set replaces a whole document and read returns its map, or an empty map. Each
 * activity is built with Robolectric.buildActivity, and results go back to the caller by hand
 * through receiveResult. The assertions therefore check both the documents written and the lists
 * after those results arrive.
 */
package br.com.brirebex.sauver.ui.activity.allow

import android.app.Activity
import androidx.appcompat.widget.SearchView
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.PatientActivity
import com.google.gson.Gson
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.confirmDialog
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.idle
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.place
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.read
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.request
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.row
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.set
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.signIn
import br.com.brirebex.sauver.ui.view.allow.card.AllowDoctorCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The patient's allowed doctors, revoking and allowing them, pending permission requests, and a doctor's live view of a patient's permission. */
@RunWith(RobolectricTestRunner::class)
class AllowDoctorsTest {

    /**
     * Runs the looper after setup so the first load has finished before the test reads the list.
     */
    private fun allowedScreen() =
        Robolectric.buildActivity(AllowedesDoctorActivity::class.java).setup().get().also { idle() }

    /**
     * Reduces the list shown to item ids, in adapter order, so they can be compared with the ids
     * that place() returned.
     */
    private fun shown(activity: AllowedesDoctorActivity) = activity.advAllowedes.adapter!!.get().map { it.id }

    /** The doctors true in allowedInteractionUsers/{uid}, by name, and the search by name. */
    @Test
    fun allowedDoctorsListsOnlyTheAllowedByNameAndSearches() {
        val patient = signIn()
        // The places are made out of alphabetical order and Carla is false. The expected list,
        // Alice then Bruno, therefore checks both the sort by name and the filter on true.
        val bruno = place("Bruno"); val alice = place("Alice"); val carla = place("Carla")
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(bruno to true, alice to true, carla to false)))

        val activity = allowedScreen()
        assertEquals(listOf(alice, bruno), shown(activity))
        // The card shows the name joined to the lastName "Tst" that place() stores.
        assertEquals("Bruno Tst", (row(activity.advAllowedes.recycler, 1) as AllowDoctorCardView).name.text.toString())

        val search = activity.toolbar.menu.findItem(R.id.menu_allowedes_doctor_search).actionView as SearchView
        search.setQuery("bru", false)
        // The filter runs off the main thread, so waitFor polls up to 100 times with a 20 ms sleep
        // each. It returns quietly on timeout, which leaves the next assertion to fail.
        AllowTests.waitFor { shown(activity).size == 1 }
        assertEquals(listOf(bruno), shown(activity))
    }

    /** Revoking merges: it writes doctors.<id> = false, keeps the other doctors, and the card leaves. */
    @Test
    fun revokeAfterConfirmationWritesFalseAndRemovesTheCard() {
        val patient = signIn()
        val alice = place("Alice"); val bruno = place("Bruno")
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(alice to true, bruno to true)))
        val activity = allowedScreen()

        (row(activity.advAllowedes.recycler, 0) as AllowDoctorCardView).imvDelete.performClick()
        confirmDialog()

        // Alice becomes false while Bruno stays true, so the write merges into the map rather than
        // replacing it.
        assertEquals(mapOf(alice to false, bruno to true), read("allowedInteractionUsers", patient.id)["doctors"])
        assertEquals(listOf(bruno), shown(activity))
    }

    /** The pick list leaves out the allowed doctors; one allowed there leaves it and joins the allowed list. */
    @Test
    fun pickListLeavesOutAllowedAndReturnsTheNewOne() {
        val patient = signIn()
        val alice = place("Alice"); val dora = place("Dora")
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(alice to true)))
        val allowed = allowedScreen()

        shadowOf(allowed).clickMenuItem(R.id.menu_allowedes_doctor_add)
        // The add menu starts the pick list for a result, and its intent is reused both to build
        // the picker and to return its result.
        val pickStart = shadowOf(allowed).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(ListAllowDoctorActivity::class.java, pickStart.intent).setup().get()
        idle()
        val pickIds = pick.advAllowedes.adapter!!.get().map { it.id }
        assertTrue(dora in pickIds)
        assertFalse(alice in pickIds)

        // The tap must start the authorize screen with request code 1001, which the next lines
        // build from that intent.
        row(pick.advAllowedes.recycler, pickIds.indexOf(dora)).performClick()
        val allowStart = shadowOf(pick).nextStartedActivityForResult
        assertEquals(1001, allowStart.requestCode)
        val allow = Robolectric.buildActivity(AllowDoctorActivity::class.java, allowStart.intent).setup().get()
        idle()
        allow.btnAuthorize.performClick()
        idle()
        // Returning the authorize screen's result to the pick list must remove Dora from it.
        shadowOf(pick).receiveResult(allowStart.intent, shadowOf(allow).resultCode, shadowOf(allow).resultIntent)
        assertFalse(dora in pick.advAllowedes.adapter!!.get().map { it.id })

        // Pressing up finishes the pick list with its result, and passing that back must add Dora
        // to the allowed list, sorted after Alice.
        shadowOf(pick).clickMenuItem(android.R.id.home)
        shadowOf(allowed).receiveResult(pickStart.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals(listOf(alice, dora), shown(allowed))
    }

    /** With no stored user, tapping a place in the pick list starts nothing and does not crash. */
    @Test
    fun pickListWithNoStoredUserStartsNothingOnTap() {
        // Saving null clears the stored user, so the tap has no patient to grant access for.
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(null)
        place("Fabio")
        val pick = Robolectric.buildActivity(ListAllowDoctorActivity::class.java).setup().get()
        idle()

        row(pick.advAllowedes.recycler, 0).performClick()
        assertNull(shadowOf(pick).nextStartedActivity)
    }

    /** Authorizing merges: it keeps the other doctors, clears the doctor's open request and returns the place. */
    @Test
    fun authorizeMergesClearsTheOpenRequestAndReturnsThePlace() {
        val patient = signIn()
        val alice = place("Alice"); val elisa = place("Elisa")
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(alice to true)))
        // Elisa has an open request to the patient, so authorizing her must also close it.
        val open = request(patient, elisa, "Elisa")
        val pick = Robolectric.buildActivity(ListAllowDoctorActivity::class.java).setup().get()
        idle()
        val ids = pick.advAllowedes.adapter!!.get().map { it.id }

        row(pick.advAllowedes.recycler, ids.indexOf(elisa)).performClick()
        val allow = Robolectric.buildActivity(AllowDoctorActivity::class.java,
            shadowOf(pick).nextStartedActivityForResult.intent).setup().get()
        idle()
        assertEquals("Elisa Tst", allow.pdiDoctor.name.text.toString())
        allow.btnAuthorize.performClick()
        idle()

        assertEquals(mapOf(alice to true, elisa to true), read("allowedInteractionUsers", patient.id)["doctors"])
        // Closing the request sets active to false and answered to true, so the document is
        // updated rather than deleted.
        val cleared = read("contactRequest", open)
        assertEquals(false, cleared["active"])
        assertEquals(true, cleared["answered"])
        assertEquals(Activity.RESULT_OK, shadowOf(allow).resultCode)
        // The returned PLACE extra must contain Elisa's id.
        assertTrue(shadowOf(allow).resultIntent.getStringExtra("PLACE")!!.contains(elisa))
    }

    /** Pending requests: those to the user, one per sender, allowed senders left out; delete one. */
    @Test
    fun pendingRequestsLeaveOutAllowedSendersAndDeleteOne() {
        val patient = signIn()
        // This user is never saved, since only its id is needed as the recipient of the Eva
        // request.
        val other = User(AllowTests.word())
        val alice = place("Alice")
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(alice to true)))
        // Expected result: Alice is left out because she is already allowed, Bia's two requests
        // show once, Dani's is answered, and Eva's goes to another user. That leaves Bia and Caio.
        request(patient, alice, "Alice")
        request(patient, "doc-bia", "Bia"); request(patient, "doc-bia", "Bia")
        val caio = request(patient, "doc-caio", "Caio")
        request(patient, "doc-dani", "Dani", answered = true)
        request(other, "doc-eva", "Eva")

        val activity = Robolectric.buildActivity(RequestPermissionsUserActivity::class.java).setup().get()
        idle()
        val shown = { activity.rpuRequests.adapter!!.get().map { it.sender.name } }
        assertEquals(listOf("Bia", "Caio"), shown())

        (row(activity.rpuRequests.recycler, 1) as AllowDoctorCardView).imvDelete.performClick()
        confirmDialog()
        assertEquals(false, read("contactRequest", caio)["active"])
        assertEquals(true, read("contactRequest", caio)["answered"])
        assertEquals(listOf("Bia"), shown())
    }

    /** Opening a pending request and authorizing accepts it, allows the sender, and the row leaves. */
    @Test
    fun openingARequestAndAuthorizingAcceptsIt() {
        val patient = signIn()
        val bia = request(patient, "doc-bia", "Bia")
        val activity = Robolectric.buildActivity(RequestPermissionsUserActivity::class.java).setup().get()
        idle()

        row(activity.rpuRequests.recycler, 0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val allow = Robolectric.buildActivity(AllowDoctorActivity::class.java, started.intent).setup().get()
        idle()
        allow.btnAuthorize.performClick()
        idle()

        // Accepting marks the request accepted and creates the patient's doctors map with only
        // Bia's sender id.
        assertEquals(true, read("contactRequest", bia)["accepted"])
        assertEquals(mapOf("doc-bia" to true), read("allowedInteractionUsers", patient.id)["doctors"])
        // Feeding the result back must leave the pending list empty.
        shadowOf(activity).receiveResult(started.intent, shadowOf(allow).resultCode, shadowOf(allow).resultIntent)
        assertTrue(activity.rpuRequests.adapter!!.get().isEmpty())
    }

    /** A doctor viewing a patient sees live whether the patient allowed them (chat or request-permission action). */
    @Test
    fun doctorSeesLiveWhetherThePatientAllowedThem() {
        val doctor = signIn(doctor = true)
        val patient = User(AllowTests.word()).apply { name = "Bia"; lastName = "Lima"; email = "bia@patient.test" }
        patient.save()
        idle()
        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(doctor.id to true)))
        // opened from the doctor's patient list with the permission it holds
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient)).putExtra("PATIENT_PERMISSION", true)
        val activity = Robolectric.buildActivity(PatientActivity::class.java, intent).setup().get()
        idle()
        val menu = activity.toolbar.menu
        assertTrue(menu.findItem(R.id.menu_patient_chat).isVisible)
        assertFalse(menu.findItem(R.id.menu_patient_no_chat).isVisible)

        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(doctor.id to false)))
        assertFalse(menu.findItem(R.id.menu_patient_chat).isVisible)
        assertTrue(menu.findItem(R.id.menu_patient_no_chat).isVisible)

        set("allowedInteractionUsers", patient.id, mapOf("doctors" to mapOf(doctor.id to true)))
        assertTrue(menu.findItem(R.id.menu_patient_chat).isVisible)
    }
}
