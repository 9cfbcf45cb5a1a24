/*
 * Tests the launch path through StartApp.launch, checking which screen SplashActivity routes to
 * from the data in Auth, preferences and Firestore. With nothing stored by the test, it ends on
 * the intro. A stored complete profile leads to MainActivity on the home tab, and a profile
 * without the extra fields leads to CompleteAccountActivity. A profile whose name is a number
 * shows an error dialog whose confirm retries and whose cancel finishes. A maintenance flag in
 * config/android shows the stop screen until the flag is cleared. storedUser must run before
 * launch, because the route reads what it saves.
 */
package br.com.brirebex.sauver.ui.activity

import android.os.Looper
import android.view.View
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.ui.fragment.HomeFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.StartApp
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.safety.StopAppActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start through the launcher: SplashActivity's own routing, from the stand-ins' data. */
@RunWith(RobolectricTestRunner::class)
class StartRouteTest {

    /**
     * ShadowLooper.idle runs only tasks already due and does not advance the clock, unlike the
     * MainScreen helper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A signed-in Auth account whose users/{uid} the test saves and stores as the app does after a login. */
    private fun storedUser(complete: Boolean): User {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("start-${UUID.randomUUID()}@test.com", "secret1")
        idle()
        val user = User(FirebaseAuth.getInstance().currentUser!!.uid).apply {
            email = FirebaseAuth.getInstance().currentUser!!.email
            name = "Ana"
            // With complete false, only email and name are set. That leaves lastName, birthDate,
            // cpf and documentImage empty, the case expected to route to CompleteAccountActivity.
            if (complete) {
                lastName = "Lima"
                birthDate = Timestamp(Date(0))
                cpf = "52998224725"
                documentImage = "https://files.test/doc.jpg"
            }
        }
        user.save()
        idle()
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        return user
    }

    @Test
    fun firstStartEndsOnTheIntroWithTheGatekeeperOneTapAway() {
        // No user has been stored by this test, so the launch must land on IntroActivity. Skip
        // must then start the gatekeeper.
        val intro = StartApp.launch() as IntroActivity
        intro.findViewById<View>(R.id.intro_skip).performClick()
        assertEquals(GatekeeperActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedUsersGoToMainOnTheHomeTabOrToCompleteTheirAccount() {
        val user = storedUser(complete = true)
        val main = StartApp.launch() as MainActivity
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
        // A usertoken document keyed by the user id is expected to exist once the main screen has
        // started.
        val token = FirebaseFirestore.getInstance().document("usertoken/" + user.id).get()
        idle()
        assertTrue(token.result.exists())

        // The second account replaces the stored user in preferences before the next launch.
        storedUser(complete = false)
        assertTrue(StartApp.launch() is CompleteAccountActivity)
    }

    @Test
    fun anUnreadableProfileShowsTheErrorDialogWhoseTryAgainRetriesAndExitCloses() {
        val profile = FirebaseFirestore.getInstance().document("users/" + storedUser(complete = true).id)
        // The clock is advanced 400 ms before the latest dialog is read, more than idle() covers,
        // so a delayed dialog is shown by then.
        fun button(id: Int): View {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            return ShadowDialog.getLatestDialog().findViewById(id)
        }
        // Storing a number as the name makes the profile unreadable to the app, which is expected
        // to show the error dialog.
        profile.update(mapOf("name" to 42))
        val splash = StartApp.launch() as SplashActivity
        // Confirm retries while the name is still a number, so a second dialog with a confirm
        // button must appear and the splash must stay open.
        button(R.id.dialog_inflate_alert_confirm).performClick()
        idle()
        assertEquals(2, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.dialog_inflate_alert_confirm) != null })
        assertTrue(!splash.isFinishing)

        // With the name readable again, the next retry must route to MainActivity.
        profile.update(mapOf("name" to "Ana"))
        button(R.id.dialog_inflate_alert_confirm).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        profile.update(mapOf("name" to 42))
        val again = StartApp.launch() as SplashActivity
        // Cancel on the same error must finish the splash instead of retrying.
        button(R.id.dialog_inflate_alert_cancel).performClick()
        idle()
        assertTrue(again.isFinishing)
    }

    @Test
    fun maintenanceInConfigAndroidShowsTheStopScreenUntilItEnds() {
        val config = FirebaseFirestore.getInstance().collection("config").document("android")
        config.set(mapOf("maintenance" to mapOf("status" to true, "msg" to mapOf("ptbr" to "Back soon"))))
        idle()
        // The finally block deletes the config document even when an assertion fails, so
        // maintenance is not left on for later launches.
        try {
            val stop = StartApp.launch() as StopAppActivity
            assertEquals("Back soon", stop.itvInformationView.content)
            // Clearing the flag while the stop screen is open must move on to the intro without
            // another launch, so the screen follows the document.
            config.set(mapOf("maintenance" to mapOf("status" to false)))
            idle()
            assertEquals(IntroActivity::class.java.name, shadowOf(stop).nextStartedActivity.component!!.className)
        } finally {
            config.delete()
            idle()
        }
    }
}
