/*
 * Robolectric tests of three model rules: AllowedInteractionUser.allow creates the patient's
 * document or changes only one doctor's entry, Application restores the user saved in preferences
 * at start and forgets it on sign-out, and Config stops the app only when its minimum version is
 * above the build's. Results arrive through a Got holder, and idle() runs queued work before each
 * check; stored() reads a document back.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.tasks.FirestoreModel
import app.tasks.Got
import app.tasks.idle
import app.tasks.stored
import br.com.brirebex.sauver.Application
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataModelRulesTest {

    @Test
    fun allowMergeSavesANewDocumentAndUpdatesOnlyTheDoctorOfAFoundOne() {
        val patient = FirestoreModel.newId()
        val first = Got<AllowedInteractionUser>()
        AllowedInteractionUser(patient).allow("d1", first)
        idle()
        assertNull(first.error)
        assertEquals(mapOf("d1" to true), stored("allowedInteractionUsers/$patient")!!["doctors"])

        val loaded = Got<AllowedInteractionUser>()
        AllowedInteractionUser(patient).get(loaded)
        idle()
        // Another device withdraws d1 after this one has read the document.
        FirebaseFirestore.getInstance().document("allowedInteractionUsers/$patient").update("doctors.d1", false)
        // No callback is passed; the check reads the stored document instead.
        loaded.item!!.allow("d2")
        idle()
        assertEquals(mapOf("d1" to false, "d2" to true), stored("allowedInteractionUsers/$patient")!!["doctors"])
    }

    @Test
    fun storedUserIsRestoredAtStartAndClearedOnSignOut() {
        val app = RuntimeEnvironment.getApplication() as Application
        // A fixed birth date lets the restore be checked field by field against the saved value.
        val user = User(FirestoreModel.newId()).apply { name = "ana"; birthDate = Timestamp(86_400L, 0) }
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)

        // Calling onCreate again stands for a fresh app start that reads the stored user.
        app.onCreate()
        val restored = app.getCurrentUser()!!
        assertEquals(user.id, restored.id)
        assertEquals("ana", restored.name)
        assertEquals(user.birthDate, restored.birthDate)

        app.signOut()
        assertNull(app.getCurrentUser())
        // A second start after sign-out must find no stored user either.
        app.onCreate()
        assertNull(app.getCurrentUser())
    }

    @Test
    fun configStopsTheAppOnlyForAMinimumVersionAboveTheBuild() {
        val id = FirestoreModel.newId()
        val doc = FirebaseFirestore.getInstance().document("config/$id")
        doc.set(mapOf("maintenance" to mapOf("status" to false), "minVersion" to mapOf("version" to 1L)))
        // Each call loads a new Config from the store, so it sees the latest minVersion.
        fun stop(): Boolean = Got<Config>().also { Config(id).get(it); idle() }.item!!.isStopApp

        assertFalse(stop()) // the build's version code is 1
        doc.update("minVersion.version", 2L)
        // The minimum version is now 2, above the build's 1, so the app must stop.
        assertTrue(stop())
    }
}
