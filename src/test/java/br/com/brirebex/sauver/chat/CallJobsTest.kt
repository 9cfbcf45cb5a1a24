/*
 * Runs the telemedicine call flow between a doctor and a patient inside one Robolectric process,
 * using ChatStandIns helpers to create users and talks and to read stored documents. Each test
 * builds the doctor's call screen with callerScreen. It reaches the patient through push and ring,
 * which deliver a NEW_CALL message to MessagingService and drive the
 * CallInComingNotificationService it starts, and through accept, which taps the incoming screen.
 * Assertions read the chatTalks document, its candidate subcollections, the linked
 * telemedicineCallEvents document and the users' credit maps. Teardown interrupts the timer
 * threads of every call view that was built.
 */
package br.com.brirebex.sauver.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.presenter.CallTimeoutCallback
import app.session.ChatNotificationManager
import app.presenter.CallWaitingTimeout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.chat.ChatStandIns.doc
import br.com.brirebex.sauver.chat.ChatStandIns.docs
import br.com.brirebex.sauver.chat.ChatStandIns.idle
import br.com.brirebex.sauver.chat.ChatStandIns.talk
import br.com.brirebex.sauver.chat.ChatStandIns.user
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.service.CallInComingNotificationService
import br.com.brirebex.sauver.service.MessagingService
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineInComingActivity
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine
import br.com.brirebex.sauver.ui.view.TelemedicineView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    /**
     * callScreen adds each TelemedicineView it builds to this list, so stopTimers can reach that
     * view's threads after the test.
     */
    private val views = mutableListOf<TelemedicineView>()

    /**
     * Runs before each test, so every call screen and service starts with ring media, permissions
     * and a camera in place.
     */
    @Before
    fun host() {
        // the host plays the ring tones as silent media of one second
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The grants are made on the application, so every activity and service built in a test
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // and has one front camera
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            // This camera's id 1 is the one
            // callerWithoutACameraShowsTheErrorAndIgnoresLaterTalkChanges removes.
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        })
    }

    @After
    fun stopTimers() = views.forEach { it.ringtoneThread?.interrupt(); it.timeoutThread?.interrupt() }

    /**
     * These are getters, so each use asks again for the application context and its camera
     * service.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val cameras get() = app.getSystemService(CameraManager::class.java)

    /**
     * Tests call this to choose whose side the next screen or push is handled for: callerScreen
     * stores the doctor, push stores the patient.
     */
    private fun stored(user: User) = getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)

    /**
     * get(null) starts loading the talk, and idle runs the pending work so the load can finish
     * before the talk is turned into JSON.
     */
    private fun readTalk(id: String) = ChatTalk(id).also { it.get(null); idle() }

    /**
     * Walks the view tree depth first: a TextView gives its text, a group gives its children's
     * texts in order, and any other view gives none. Buttons are TextViews, so their labels count.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The texts of every dialog shown so far. */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

    /**
     * last picks the most recently shown dialog that contains text, and throws if no dialog does.
     */
    private fun dialogWith(text: String) = ShadowDialog.getShownDialogs().last { texts(it.window!!.decorView).contains(text) }

    /**
     * Sets up the on-call activity, runs the pending work and records its call view for teardown.
     */
    private fun callScreen(intent: Intent): TelemedicineOnCallActivityTelemedicine {
        val activity = Robolectric.buildActivity(TelemedicineOnCallActivityTelemedicine::class.java, intent).setup().get()
        idle()
        views += activity.findViewById<TelemedicineView>(R.id.telemedicine_on_call_telemedicine)
        return activity
    }

    private fun TelemedicineOnCallActivityTelemedicine.view() = findViewById<TelemedicineView>(R.id.telemedicine_on_call_telemedicine)

    /** The doctor (signed in) calls the patient: the caller's call screen as the credits dialog opens it. */
    /** A patient and a signed-in doctor with two call credits. */
    private fun parties() = Pair(user("Pat"), user("Doc", doctor = true, credits = 2, signIn = true))

    /** The doctor's call screen for the talk, with the chat manager started as for a logged-in screen. */
    private fun callerScreen(doctor: User, talkId: String): TelemedicineOnCallActivityTelemedicine {
        ChatStandIns.startChatManager(talkId.hashCode())
        // The doctor is stored before the screen is built, so the screen is set up while the
        // doctor is the stored user.
        stored(doctor)
        val intent = Intent(app, TelemedicineOnCallActivityTelemedicine::class.java)
            .putExtra("CHAT_TALK", Gson().toJson(readTalk(talkId))).putExtra("TELEMEDICINE_IS_OFFER", true)
        return callScreen(intent)
    }

    /** The latest start of that screen (leaving a screen may also open the main one). */
    private fun started(screen: Class<*>): Intent {
        // Drains every started-activity intent recorded on the application and returns the latest
        // for screen, throwing if none matches. Draining also empties the queue, which matters for
        // later nextStartedActivity checks.
        val all = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        return all.last { it.component!!.className == screen.name }
    }

    /**
     * Follows the talk's telemedicineCallEventId to its event document; both documents must exist
     * or the non-null assertions throw.
     */
    private fun event(talkId: String) = doc("telemedicineCallEvents/${doc("chatTalks/$talkId")!!["telemedicineCallEventId"]}")!!

    /**
     * Takes one side's events array from an event, where side is caller or callee, and returns the
     * status of each entry in stored order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun statuses(event: Map<String, Any?>, side: String) =
        ((event[side] as Map<String, Any?>)["events"] as List<Map<String, Any?>>).map { it["status"] }

    /**
     * The service posts to its own private handler. Reflection reaches that field so its looper
     * can be run, and then idle runs the main-thread work that follows.
     */
    private fun serviceLooperIdle(service: CallInComingNotificationService) {
        val handler = CallInComingNotificationService::class.java.getDeclaredField("handler").apply { isAccessible = true }
        shadowOf((handler.get(service) as Handler).looper).idle()
        idle()
    }

    /** The patient's side: a NEW_CALL push, the service it starts and the incoming-call screen it shows. */
    private fun ring(patient: User, talkId: String, timeout: Long = 45): Pair<CallInComingNotificationService, Intent> {
        val start = push(patient, talkId, timeout)
        // buildService and create do not call onStartCommand, so the pushed intent is passed to it
        // by hand.
        val controller = Robolectric.buildService(CallInComingNotificationService::class.java, start).create()
        val service = controller.get()
        service.onStartCommand(start, 0, 1)
        serviceLooperIdle(service)
        // Throws if the service did not go into the foreground; the notification's full-screen
        // intent is the incoming-call screen to open.
        val notification = shadowOf(service).lastForegroundNotification!!
        return service to shadowOf(notification.fullScreenIntent).savedIntent
    }

    /** The NEW_CALL push reaching the patient's device: the start intent of the incoming-call service. */
    private fun push(patient: User, talkId: String, timeout: Long = 45): Intent {
        // The patient is stored so the push is handled as if it reached the patient's device.
        stored(patient)
        // the patient's device: the app in the background and no call screen of its own up
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        // False means no call screen of the patient's is up;
        // aCallPushedWhileACallScreenIsUpDoesNotBlockTheNextOne sets it to true to test the
        // opposite case.
        ChatNotificationManager.getInstance().paused = false
        // A timeout entry is added to the stored talk map, so ring can shorten how long the phone
        // rings; the default is 45.
        val talkJson = Gson().toJson(doc("chatTalks/$talkId")!! + ("timeout" to timeout))
        // The bundle carries the payload keys of a push. category selects the NEW_CALL handling,
        // and callerName is what the incoming screen later shows as the caller's name.
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("category", "NEW_CALL"); putString("title", "Call"); putString("body", "Doc is calling")
            putString("chatId", talkId); putString("jsonString", talkJson); putString("callerName", "Doc Test")
        }))
        idle()
        // The push handler must have started the incoming-call service; nextStartedService takes
        // that recorded start.
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(CallInComingNotificationService::class.java.name, start.component!!.className)
        return start
    }

    @Test
    fun doctorStartsACallFromTheConversationMenuWithTheFreshCreditCount() {
        val patient = user("Pat")
        val doctor = user("Doc", doctor = true, credits = 3, signIn = true)
        // The stored copy has zero credits while the user record keeps three, so a dialog showing
        // 3 proves the count is read from the record and not from the stored copy.
        stored(doctor.apply { telemedicineCredit.credits = 0 }) // the stored copy is stale
        val id = talk(doctor, patient, "hello")
        val chat = Robolectric.buildActivity(ChatMessagesActivity::class.java, Intent(app, ChatMessagesActivity::class.java)
            .putExtra("CHAT_TALK", Gson().toJson(readTalk(id))).putExtra("IS_DOCTOR", true)).setup().get()
        idle()
        shadowOf(chat).clickMenuItem(R.id.menu_telemedicine_call)
        idle()
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("Pat Test", "Credits left: 3")))
        dialogWith("Pat Test").findViewById<View>(R.id.dialog_inflate_telemedicine_on_call_accept).performClick()
        idle()
        val call = started(TelemedicineOnCallActivityTelemedicine::class.java)
        assertTrue(call.getBooleanExtra("TELEMEDICINE_IS_OFFER", false))

        // Setting credits to 0 in the stored user record makes the second attempt take the
        // no-credits branch.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("users/${doctor.id}")
            .update(mapOf("telemedicine.credits" to 0L))
        idle()
        shadowOf(chat).clickMenuItem(R.id.menu_telemedicine_call)
        idle()
        assertTrue(dialogTexts().contains("You have no telemedicine credits left."))
        // started already drained the earlier call intent, so any new start would show up here.
        assertNull(shadowOf(chat).nextStartedActivity)
    }

    @Test
    fun callerSavesTheOfferAsCallingWithACallEventAndRings() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val caller = callerScreen(doctor, id)
        val saved = doc("chatTalks/$id")!!
        // The offer stores CALLING, the caller's id and an SDP offer, with no answer yet.
        assertEquals("CALLING", saved["statusCall"])
        assertEquals(doctor.id, saved["callerId"])
        assertNotNull((saved["roomOffer"] as Map<*, *>)["sdp"])
        assertNull(saved["roomAnswer"])
        val event = event(id)
        assertEquals(id, event["chatTalkId"])
        // The caller's status list must hold exactly these two statuses, in this order.
        assertEquals(listOf("CALLING", "REGISTER_OFFER"), statuses(event, "caller"))
        val view = caller.view()
        assertNotNull(view.ringtonePlayer)
        assertTrue(view.ringtoneThread!!.isAlive) // the calling timeout is running
        assertEquals(app.getString(R.string.custom_telemedicine_status_calling), view.txtStatus.text.toString())
    }

    /** The patient accepts the ringing call: the incoming screen, the service and the patient's call screen. */
    private fun accept(patient: User, id: String): TelemedicineOnCallActivityTelemedicine {
        val (service, incoming) = ring(patient, id)
        // ring returns the service and the full-screen intent, and that intent must target the
        // incoming screen.
        assertEquals(TelemedicineInComingActivity::class.java.name, incoming.component!!.className)
        val screen = Robolectric.buildActivity(TelemedicineInComingActivity::class.java, incoming).setup().get()
        assertEquals("Doc Test", screen.txtName.text.toString())
        // Showing the incoming call records RINGING_CALL as the callee's only status so far.
        assertEquals(listOf("RINGING_CALL"), statuses(event(id), "callee"))

        screen.btnAccept.performClick()
        // The accept tap queues a service start with action CALL_ACCEPT. The last queued start is
        // that request, and it is fed back into the same service by hand.
        val accept = generateSequence { shadowOf(screen).nextStartedService }.toList().last()
        assertEquals("CALL_ACCEPT", accept.action)
        service.onStartCommand(accept, 0, 2)
        serviceLooperIdle(service)
        // After accepting, the incoming screen is finishing, and the patient's own call screen is
        // taken from the started intents and built.
        assertTrue(screen.isFinishing)
        return callScreen(started(TelemedicineOnCallActivityTelemedicine::class.java))
    }

    @Test
    fun patientAcceptsFromTheIncomingCallAndBothSidesConnectThroughTheirCandidates() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val caller = callerScreen(doctor, id)
        val callee = accept(patient, id)
        val talk = doc("chatTalks/$id")!!
        // Accepting moves the talk to ONCALL, with an SDP answer and candidates written by both
        // sides.
        assertEquals("ONCALL", talk["statusCall"])
        assertNotNull((talk["roomAnswer"] as Map<*, *>)["sdp"])
        assertTrue(docs("chatTalks/$id/callerCandidates").isNotEmpty())
        assertTrue(docs("chatTalks/$id/calleeCandidates").isNotEmpty())
        // One more idle lets the exchanged candidates reach both views before the connected
        // checks.
        idle()
        assertTrue(caller.view().connected)
        assertTrue(callee.view().connected)
        assertEquals("Connected", caller.view().txtStatus.text.toString())
        assertEquals("Connected", callee.view().txtStatus.text.toString())
        val event = event(id)
        // containsAll ignores order and any extra statuses on each side.
        assertTrue(statuses(event, "caller").containsAll(listOf("WAITING_CONNECTION", "ONCALL")))
        assertTrue(statuses(event, "callee").containsAll(listOf("ACCEPTED", "REGISTER_ANSWER", "WAITING_CONNECTION", "ONCALL")))
        // connecting stops both the calling timeout and the connection timeout
        caller.view().ringtoneThread!!.join(2000)
        // join waits up to two seconds for each thread, so the checks below do not race the
        // threads as they end.
        callee.view().timeoutThread!!.join(2000)
        assertFalse(caller.view().ringtoneThread!!.isAlive)
        assertFalse(callee.view().timeoutThread!!.isAlive)
    }

    @Test
    fun endingTakesOneCreditFromTheCallerAndClearsTheSignalling() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val caller = callerScreen(doctor, id)
        val callee = accept(patient, id)
        idle()
        // Both sides must be connected before the end, so the credit charge applies to a call that
        // was actually on.
        assertTrue(caller.view().connected && callee.view().connected)

        // The event id is read before ending because ending removes it from the talk.
        val eventId = doc("chatTalks/$id")!!["telemedicineCallEventId"]
        caller.view().fabEndCall.performClick()
        idle()
        val talk = doc("chatTalks/$id")!!
        // The doctor's end button gives ENDBYDOCTOR and removes the offer, the answer, the event
        // link and both candidate sets.
        assertEquals("ENDBYDOCTOR", talk["statusCall"])
        assertNull(talk["roomOffer"])
        assertNull(talk["roomAnswer"])
        assertNull(talk["telemedicineCallEventId"])
        assertTrue(docs("chatTalks/$id/callerCandidates").isEmpty())
        assertTrue(docs("chatTalks/$id/calleeCandidates").isEmpty())
        val credit = doc("users/${doctor.id}")!!["telemedicine"] as Map<*, *>
        // Two credits minus one leaves 1, the doctor's call count becomes 1, and the patient's
        // credits stay at 0.
        assertEquals(1L, (credit["credits"] as Number).toLong())
        assertEquals(1L, (credit["count"] as Number).toLong())
        assertEquals(0L, ((doc("users/${patient.id}")!!["telemedicine"] as Map<*, *>)["credits"] as Number).toLong())
        val event = doc("telemedicineCallEvents/$eventId")!!
        assertTrue(statuses(event, "caller").contains("ENDBYDOCTOR"))
        assertTrue(statuses(event, "callee").contains("ENDBYDOCTOR"))
        assertTrue(dialogTexts().contains("Call ended"))
    }

    @Test
    fun unansweredCallsTimeOutOnBothSides() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val caller = callerScreen(doctor, id)

        // the patient's phone rings for the talk's timeout (3 s here), then reports NOTANSWER
        val (service, incoming) = ring(patient, id, timeout = 3)
        val screen = Robolectric.buildActivity(TelemedicineInComingActivity::class.java, incoming).setup().get()
        // Polls for up to 10 s, running the service looper every 200 ms, because the ring timeout
        // runs on real time; the loop stops as soon as NOTANSWER is stored.
        val until = System.currentTimeMillis() + 10_000
        while (doc("chatTalks/$id")!!["statusCall"] != "NOTANSWER" && System.currentTimeMillis() < until) {
            Thread.sleep(200)
            serviceLooperIdle(service)
        }
        assertEquals("NOTANSWER", doc("chatTalks/$id")!!["statusCall"])
        assertTrue(screen.isFinishing)
        assertTrue(caller.isFinishing) // the caller's screen leaves on NOTANSWER

        // the caller's own calling timeout: NOTANSWER, CALLING_TIME_EXPIRED and the no-answer dialog
        val id2 = talk(doctor, patient, "again")
        val caller2 = callerScreen(doctor, id2)
        val view = caller2.view()
        val eventId = doc("chatTalks/$id2")!!["telemedicineCallEventId"]
        // Calls the calling-timeout callback directly instead of waiting for the caller's timer to
        // fire.
        CallTimeoutCallback(view, view.chatTalk).onSuccess()
        idle()
        assertEquals("NOTANSWER", doc("chatTalks/$id2")!!["statusCall"])
        assertTrue(statuses(doc("telemedicineCallEvents/$eventId")!!, "caller").contains("CALLING_TIME_EXPIRED"))
        assertTrue(dialogTexts().contains("No answer"))
    }

    @Test
    fun connectionTimeoutFailsOnlyACallThatNeverConnected() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val caller = callerScreen(doctor, id)
        // On a call that was never answered, the connection timeout marks the talk
        // WAITING_CONNECTION_FAILED and shows the failure dialog.
        CallWaitingTimeout(caller.view(), caller.view().chatTalk).onSuccess()
        idle()
        assertEquals("WAITING_CONNECTION_FAILED", doc("chatTalks/$id")!!["statusCall"])
        assertTrue(dialogTexts().contains("Connection failed"))

        val id2 = talk(doctor, patient, "again")
        val caller2 = callerScreen(doctor, id2)
        val callee = accept(patient, id2)
        idle()
        // The same timeout on a callee that is already connected leaves the talk ONCALL and
        // connectionFailed false.
        CallWaitingTimeout(callee.view(), callee.view().chatTalk).onSuccess()
        idle()
        assertEquals("ONCALL", doc("chatTalks/$id2")!!["statusCall"])
        assertFalse(callee.view().connectionFailed)
    }

    @Test
    fun callerWithoutACameraShowsTheErrorAndIgnoresLaterTalkChanges() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        // With its only camera removed, the caller screen shows the default error and stores
        // REJECTED.
        shadowOf(cameras).removeCamera("1")
        val caller = callerScreen(doctor, id)
        assertTrue(dialogTexts().contains(app.getString(R.string.custom_telemedicine_error_default)))
        assertEquals("REJECTED", doc("chatTalks/$id")!!["statusCall"])
        ChatStandIns.setLast(id, "still there?", java.util.Date(), patient) // a later change of the talk
        // Only the stored message is asserted; the failed screen must get through the change
        // without failing the test.
        assertEquals("still there?", (doc("chatTalks/$id")!!["last"] as Map<*, *>)["msg"])
        // ending the call and leaving the screen have no peer connection or capturer to close
        caller.view().fabEndCall.performClick()
        idle()
        caller.windowManager.removeViewImmediate(caller.window.decorView) // as when the screen is destroyed
        // Once the screen's window is gone, paused is false again.
        assertFalse(ChatNotificationManager.getInstance().paused)
    }

    @Test
    fun rejectingWhileTheRingtoneIsStillPreparingReleasesThePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, -1) } // preparing never ends
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        callerScreen(doctor, id)
        val (service, incoming) = ring(patient, id)
        // The player is kept before the reject, because the service clears its own field.
        val player = service.ringtonePlayer!!
        val screen = Robolectric.buildActivity(TelemedicineInComingActivity::class.java, incoming).setup().get()
        screen.btnReject.performClick()
        // The reject request queued by the screen is handed to the service by hand, as with
        // accept.
        service.onStartCommand(generateSequence { shadowOf(screen).nextStartedService }.toList().last(), 0, 2)
        serviceLooperIdle(service)
        assertEquals("REJECTED", doc("chatTalks/$id")!!["statusCall"])
        assertNull(service.ringtonePlayer)
        // The kept player is in the END state, so it was released even though it never finished
        // preparing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun aCallPushedWhileACallScreenIsUpDoesNotBlockTheNextOne() {
        val (patient, doctor) = parties()
        val id = talk(doctor, patient, "hello")
        val start = push(patient, id)
        val service = Robolectric.buildService(CallInComingNotificationService::class.java, start).create().get()
        ChatNotificationManager.getInstance().paused = true // a call screen of the patient's is up
        service.onStartCommand(start, 0, 1)
        serviceLooperIdle(service)
        // While paused is true, the first push gives no foreground notification.
        assertNull(shadowOf(service).lastForegroundNotification)
        ChatNotificationManager.getInstance().paused = false // it has left; the next push reaches the same service
        service.onStartCommand(push(patient, id), 0, 2)
        serviceLooperIdle(service)
        // The same service instance handles the second push and goes into the foreground, so the
        // call that was held back did not leave it stuck.
        assertTrue(service.isStarted)
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }
}
