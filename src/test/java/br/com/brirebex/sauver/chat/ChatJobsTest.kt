/*
 * Robolectric tests that drive the chat screens, the unread badge, the doctor chat button and the
 * push service against Firestore and FirebaseAuth. Each test seeds users, talks and messages
 * through ChatStandIns, then checks the outcome in views, adapters, started intents, posted
 * notifications and stored documents. After every write the test calls idle() to run the main
 * looper's queued work, so snapshot listeners and UI updates land before the assertions. Tests
 * that watch the talk list or badge first reset ChatNotificationManager to a single observer with
 * startChatManager.
 */
package br.com.brirebex.sauver.chat

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.adapter.ChatTalkAdapter
import app.ui.communication.PlaceMapFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.chat.ChatStandIns.daysAgo
import br.com.brirebex.sauver.chat.ChatStandIns.doc
import br.com.brirebex.sauver.chat.ChatStandIns.docs
import br.com.brirebex.sauver.chat.ChatStandIns.idle
import br.com.brirebex.sauver.chat.ChatStandIns.talk
import br.com.brirebex.sauver.chat.ChatStandIns.user
import br.com.brirebex.sauver.chat.ChatStandIns.write
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.service.MessagingService
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.allow.AllowDoctorActivity
import br.com.brirebex.sauver.ui.activity.allow.RequestPermissionsUserActivity
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import br.com.brirebex.sauver.ui.view.chat.ChatAlertTalksView
import br.com.brirebex.sauver.ui.view.chat.ChatFullView
import br.com.brirebex.sauver.ui.view.chat.ChatTalksView
import br.com.brirebex.sauver.ui.view.place.PlacesView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * Each test signs in a freshly created account, so its talks belong to a new user id and talks
 * seeded by earlier tests belong to other users.
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    /**
     * setup() takes the activity through create, start and resume, so it can host views and record
     * the intents they start for nextStartedActivity.
     */
    private fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Starts the conversation screen with the same extras a real click would pass, then idles so
     * its Firestore reads and listeners have delivered before the caller inspects it.
     */
    private fun openChat(extras: Bundle): ChatMessagesActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatMessagesActivity::class.java).putExtras(extras)
        val activity = Robolectric.buildActivity(ChatMessagesActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Forcing a measure and a 1000 by 4000 layout makes RecyclerView bind view holders, which
     * Robolectric does not do on its own.
     */
    private fun messagesOf(activity: Activity): RecyclerView {
        val full = activity.findViewById<ChatFullView>(R.id.chat_messages_full)
        return full.cmvMessages.recycler.also { it.measure(0, 0); it.layout(0, 0, 1000, 4000) }
    }

    @Test
    fun talksListShowsNewestFirstAndFollowsAddUpdateRemove() {
        val me = user("Ana", signIn = true)
        val bob = user("Bob"); val carl = user("Carl"); val dora = user("Dora")
        val old = talk(me, bob, "old news", daysAgo(5))
        val recent = talk(me, carl, "recent", daysAgo(1))
        val activity = host()
        // The activity's hash becomes the manager's only observer, so the manager runs for Ana
        // before the fragment reads its talks.
        ChatStandIns.startChatManager(activity.hashCode())
        // commitNow attaches the fragment synchronously, so its layout, which holds
        // communication_talks, can be found right after the idle.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PlaceMapFragment()).commitNow()
        idle()
        val view = activity.findViewById<ChatTalksView>(R.id.communication_talks)
        val adapter = view.adapter!!
        assertEquals(listOf(recent, old), adapter.getItems().map { it.id })

        val added = talk(me, dora, "hello", Date())
        idle()
        assertEquals(listOf(added, recent, old), adapter.getItems().map { it.id })

        // A time one second past now beats the Date() taken when added was created, so old moves
        // from third to first.
        ChatStandIns.setLast(old, "newest", Date(System.currentTimeMillis() + 1000), bob)
        idle()
        assertEquals(listOf(old, added, recent), adapter.getItems().map { it.id })
        assertEquals("newest", adapter.getItems()[0].lastMessage!!.message)

        // Deleting the document directly, not through a helper, checks that removals alone also
        // reach the adapter.
        FirebaseFirestore.getInstance().collection("chatTalks").document(recent).delete()
        idle()
        assertEquals(listOf(old, added), adapter.getItems().map { it.id })

        // the card shows the other person and the last message; a click opens the conversation
        val recycler = view.findViewById<RecyclerView>(R.id.custom_chat_talks).also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        // After the reorder, position 0 is the talk with Bob; the name reads "Bob Test" because
        // every seeded user has the last name "Test".
        val card = recycler.findViewHolderForAdapterPosition(0) as ChatTalkAdapter.ChatTalkViewHolder
        assertEquals("Bob Test", card.cardView.txtName.text.toString())
        assertEquals("newest", card.cardView.txtMessage.text.toString())
        card.cardView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChatMessagesActivity::class.java.name, next.component!!.className)
        // The click passes the talk as JSON in the CHAT_TALK extra; parsing it back and comparing
        // ids shows the card opens the talk it displays.
        assertEquals(old, (app.text.helpers.TextHelper.parseJson(next.getStringExtra("CHAT_TALK")!!, ChatTalk::class.java) as ChatTalk).id)
    }

    @Test
    fun unreadBadgeFollowsMessagesFromOthers() {
        val me = user("Eva", signIn = true)
        val bob = user("Bob")
        // The seeded last message is already viewed, so the badge starts as "Messages".
        val id = talk(me, bob, "read", daysAgo(1), sender = bob, viewed = true)
        val activity = host()
        ChatStandIns.startChatManager(activity.hashCode())
        // The badge is built directly with null attributes and made the content view, so it runs
        // without any screen layout.
        val badge = ChatAlertTalksView(activity, null)
        activity.setContentView(badge)
        idle()
        val text = badge.getTxtAlert()
        assertEquals("Messages", text.text.toString())

        // setLast idles on its own, so the badge text can be read straight away.
        ChatStandIns.setLast(id, "new from bob", Date(), bob)
        assertEquals("New messages", text.text.toString())

        ChatStandIns.setLast(id, "viewed", Date(), bob, viewed = true)
        assertEquals("Messages", text.text.toString())

        // my own unviewed message is no news for me
        ChatStandIns.setLast(id, "mine", Date(), me)
        assertEquals("Messages", text.text.toString())
    }

    @Test
    fun chatFromDoctorCardChecksAccessThenOpensConversationOrAllowScreen() {
        val doctor = user("Doc", doctor = true)
        val me = user("Pat", signIn = true)
        val place = Place(doctor)
        val activity = host()
        val places = PlacesView(activity, null)

        places.onChatClick(place, 0)
        idle()
        assertEquals(AllowDoctorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The stored shape, a doctors map from doctor id to true, matches what
        // AllowedInteractionUser.allow writes in DataModelRulesTest.
        FirebaseFirestore.getInstance().collection("allowedInteractionUsers").document(me.id)
            .set(mapOf("id" to me.id, "doctors" to mapOf(doctor.id to true)))
        idle()
        places.onChatClick(place, 0)
        idle()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(ChatMessagesActivity::class.java.name, open.component!!.className)

        // the conversation finds the talk with this doctor and lists its messages
        val id = talk(me, doctor, "hi doc", daysAgo(0), sender = me)
        write(id, me, "hi doc")
        // The extras come from the intent the click started, so the screen is opened exactly as
        // the click would open it.
        val chat = openChat(open.extras!!)
        assertEquals(id, chat.chatTalk!!.id)
        // Two items: as in the day-marker test, a day marker comes before the single message.
        assertEquals(2, messagesOf(chat).adapter!!.itemCount)
        assertEquals("Doc Test", chat.findViewById<TextView>(R.id.toolbar_chat_title).text.toString())
    }

    @Test
    fun conversationShowsDayMarkersAndMessagesWrittenByTheOtherUserLive() {
        val me = user("Ivo", signIn = true)
        val bob = user("Bob")
        val id = talk(me, bob, "today", Date(), sender = bob)
        // The send time is kept so the check further down can show that marking the message viewed
        // left its date unchanged.
        val sent = daysAgo(2, 9)
        write(id, bob, "two days ago", sent)
        write(id, bob, "yesterday 1", daysAgo(1, 8))
        write(id, me, "yesterday 2", daysAgo(1, 20))
        write(id, bob, "today", Date())
        // The talk is loaded from the store and serialized into CHAT_TALK, the same extra the
        // talks list passes on a click.
        val activity = openChat(Bundle().apply { putString("CHAT_TALK", Gson().toJson(ChatTalkOf(id))) })
        val recycler = messagesOf(activity)
        val adapter = recycler.adapter!!
        // marker, msg, marker, msg, msg, marker, msg: 3 = day marker, 2 = other's bubble, 1 = mine
        assertEquals(listOf(3, 2, 3, 2, 1, 3, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // opening it marks the talk's last message from bob viewed
        assertEquals(true, (doc("chatTalks/$id")!!["last"] as Map<*, *>)["viewed"])
        // and each of his messages viewed, keeping the time it was sent
        val first = docs("chatTalks/$id/messages").first { it["msg"] == "two days ago" }
        assertEquals(listOf(true, sent), listOf(first["viewed"], (first["date"] as Timestamp).toDate()))

        write(id, bob, "live one", Date())
        // Eight is the seven items above plus the new message; today already has a marker, so no
        // marker is added.
        assertEquals(8, adapter.itemCount)
        assertEquals("live one", (messagesOfAdapter(activity).last() as ChatMessage).message)
    }

    @Test
    fun sendingInANewTalkSavesTheTalkThenTheMessageThenItsLast() {
        val doctor = user("Doc", doctor = true)
        val me = user("Lia", signIn = true)
        val place = Place(doctor)
        // Passing a PLACE extra instead of CHAT_TALK opens a talk that already has an id but no
        // stored document, which the assertNull confirms.
        val activity = openChat(Bundle().apply { putString("PLACE", Gson().toJson(place)) })
        val full = activity.findViewById<ChatFullView>(R.id.chat_messages_full)
        assertTrue(full.isNewTalk)
        val talkId = full.chatTalk!!.id
        assertNull(doc("chatTalks/$talkId"))
        val sender = full.cmsSender
        // The send button stays disabled while the text field is empty and becomes enabled once it
        // has text.
        assertFalse(sender.btnSender.isEnabled)
        sender.eteMessage.setText("first")
        assertTrue(sender.btnSender.isEnabled)
        sender.btnSender.performClick()
        idle()
        val saved = doc("chatTalks/$talkId")!!
        // The stored userIds list has the signed-in user first and the doctor second.
        assertEquals(listOf(me.id, doctor.id), saved["userIds"])
        assertEquals("first", (saved["last"] as Map<*, *>)["msg"])
        assertEquals(listOf("first"), docs("chatTalks/$talkId/messages").map { it["msg"] })
        assertEquals("", sender.eteMessage.getTextToString())
        assertFalse(full.isNewTalk)

        // the second text goes into the same talk without saving the talk again
        FirebaseFirestore.getInstance().collection("chatTalks").document(talkId).update(mapOf("highlighted" to true))
        idle()
        sender.eteMessage.setText("second")
        sender.btnSender.performClick()
        idle()
        assertEquals(true, doc("chatTalks/$talkId")!!["highlighted"])
        assertEquals(setOf("first", "second"), docs("chatTalks/$talkId/messages").map { it["msg"] }.toSet())
        // Day markers are ChatMessage items with isOnlyDate set, so they are filtered out, leaving
        // the two sent texts.
        assertEquals(2, messagesOfAdapter(activity).count { it is ChatMessage && !it.isOnlyDate })
    }

    @Test
    fun aTalkAddedWhileANewChatIsOpenTakesItsPlaceAndARemovedOneIsReported() {
        val doctor = user("Doc", doctor = true)
        val other = user("Oto")
        val me = user("Mia", signIn = true)
        // This unrelated talk must still exist after the new talk is adopted.
        val mine = talk(me, other, "keep me", daysAgo(1))
        val activity = openChat(Bundle().apply { putString("PLACE", Gson().toJson(Place(doctor))) })
        // The manager starts only after the chat screen opens, so the screen is already showing
        // when the doctor's talk arrives.
        ChatStandIns.startChatManager(activity.hashCode())
        val full = activity.findViewById<ChatFullView>(R.id.chat_messages_full)
        assertTrue(full.isNewTalk)

        // the doctor's side saves the talk first: the open chat shows it, my other talks stay
        val id = talk(me, doctor, "from doc", Date(), sender = doctor)
        idle()
        assertEquals(id, full.chatTalk!!.id)
        assertFalse(full.isNewTalk)
        assertNotNull(doc("chatTalks/$mine"))

        FirebaseFirestore.getInstance().collection("chatTalks").document(id).delete()
        idle()
        // Every dialog shown during the test is collected, and texts() flattens each window's view
        // tree, so the message is found whichever dialog holds it.
        val shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }
        assertTrue(shown.contains(activity.getString(R.string.chat_message_dialog_deleted)))
    }

    /**
     * Walks the tree depth first, collecting each TextView's text, which includes buttons because
     * Button extends TextView; other leaves add nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun pushSavesTheTokenAndRoutesEachCategoryToItsScreen() {
        val me = user("Rui", signIn = true)
        Robolectric.buildActivity(Activity::class.java).setup().pause() // the app is in the background
        // Only create() runs, which is enough to call the service's callbacks directly.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onNewToken("tok-1")
        idle()
        assertEquals("tok-1", doc("usertoken/${me.id}")!!["android"])

        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // Builds a data-only RemoteMessage from string pairs, the shape the service reads its
        // category and fields from.
        fun push(vararg pairs: Pair<String, String>) {
            service.onMessageReceived(RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }))
            idle()
        }
        // Returns the Intent stored in the notification's PendingIntent, which is what a tap would
        // start.
        fun opened(id: Int) = shadowOf(shadowOf(manager).getNotification(id).contentIntent).savedIntent

        push("category" to "CHAT_NEW_MSG", "title" to "Bob", "body" to "hi", "chatId" to "talk-9")
        val chat = shadowOf(manager).getNotification(1000)
        assertEquals("channel_chat", chat.channelId)
        assertEquals(ChatMessagesActivity::class.java.name, opened(1000).component!!.className)
        // The CHAT_NEW_MSG extra holds the push data as JSON, and its chatId names the talk to
        // open.
        assertEquals("talk-9", Gson().fromJson(opened(1000).getStringExtra("CHAT_NEW_MSG"), Map::class.java)["chatId"])

        push("category" to "CONTACT_REQUEST", "title" to "Doc", "body" to "wants access", "requestId" to "r1")
        assertEquals(RequestPermissionsUserActivity::class.java.name, opened(1002).component!!.className)

        // The count is taken here because the general notification is found by its channel rather
        // than by id.
        val before = shadowOf(manager).allNotifications.size
        push("category" to "NEWS", "title" to "News", "body" to "read it")
        assertEquals(before + 1, shadowOf(manager).allNotifications.size)
        val general = shadowOf(manager).allNotifications.first { it.channelId == "channel_general" }
        assertEquals(MainActivity::class.java.name, shadowOf(general.contentIntent).savedIntent.component!!.className)

        // without a category, or a chat message without its talk, nothing is posted
        push("title" to "x", "body" to "y")
        push("category" to "CHAT_NEW_MSG", "title" to "Bob", "body" to "no talk")
        // The total is unchanged from after the NEWS push, so neither incomplete push posted
        // anything.
        assertEquals(before + 1, shadowOf(manager).allNotifications.size)
    }

    /**
     * Items are typed Any because the adapter holds day-marker entries as well as messages.
     */
    private fun messagesOfAdapter(activity: Activity): List<Any> =
        (messagesOf(activity).adapter as app.chat.adapter.ChatMessageAdapter).getItems()

    /** The stored talk, as the talks list hands it on. */
    private fun ChatTalkOf(id: String): ChatTalk {
        val talk = ChatTalk(id)
        talk.get(null)
        // The idle lets the read finish before the caller serializes the talk.
        idle()
        return talk
    }
}
