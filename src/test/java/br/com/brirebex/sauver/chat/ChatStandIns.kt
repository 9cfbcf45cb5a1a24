/*
 * Seeds Firestore and FirebaseAuth with users, talks and messages for the chat tests, and reads
 * documents back synchronously. Every write or read is followed by idle(), which runs the main
 * looper's queued work so the operation and its callbacks finish before the function returns. The
 * plain doc and docs results are set inside success listeners, so they depend on that idle.
 * startChatManager resets the shared ChatNotificationManager singleton, so each test starts with
 * exactly one observer.
 */
package br.com.brirebex.sauver.chat

import android.os.Looper
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.session.ChatNotificationManager
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Test data for the chat and call tests: users, talks and messages written into the stand-ins. */
object ChatStandIns {
    /**
     * Added to nanoTime in every tag, so two users made in the same nanosecond still get different
     * emails and ids.
     */
    private var seq = 0

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A user stored in `users`; with signIn it is also the signed-in, stored user of the app. */
    fun user(name: String, doctor: Boolean = false, credits: Long = 0, signIn: Boolean = false): User {
        // For example, "Bob" with seq 3 gives "Bob<nanos>3", which feeds both the email and, when
        // not signed in, the id "u" plus the tag.
        val tag = "$name${System.nanoTime()}${seq++}"
        val user = User().apply {
            this.name = name
            lastName = "Test"
            email = "$tag@test.com"
            birthDate = Timestamp.now()
            cpf = "123"
            isDoctor = doctor
            telemedicineCredit.credits = credits
        }
        if (signIn) {
            // Signing out first makes currentUser the account created next, whose uid becomes the
            // user's id.
            FirebaseAuth.getInstance().signOut()
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(user.email!!, "secret1")
            idle()
            user.id = FirebaseAuth.getInstance().currentUser!!.uid
        } else user.id = "u$tag"
        user.save()
        idle()
        // Only the signed-in user is saved to preferences, where the app reads the current user.
        if (signIn) getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        return user
    }

    /** A talk between a and b whose last message was sent by [sender] at [at] (none when text is null). */
    fun talk(a: User, b: User, text: String? = null, at: Date = Date(), sender: User = b, viewed: Boolean = false): String {
        // document() picks a new random id, so each call creates a separate talk.
        val ref = FirebaseFirestore.getInstance().collection("chatTalks").document()
        val data = mutableMapOf<String, Any?>(
            "userIds" to listOf(a.id, b.id), "companyId" to "", "type" to "user2user",
            "users" to mapOf(a.id to chatUser(a), b.id to chatUser(b)), "meta" to mapOf<String, Any>(),
            "highlighted" to false, "statusCall" to "REJECTED", "timeout" to 45L
        )
        // Without text the talk has no last field at all.
        if (text != null) data["last"] = message(text, at, sender, viewed)
        ref.set(data)
        idle()
        return ref.id
    }

    /**
     * Replaces the whole last map, so text, date, viewed flag and sender all change together.
     */
    fun setLast(talkId: String, text: String, at: Date, sender: User, viewed: Boolean = false) {
        FirebaseFirestore.getInstance().collection("chatTalks").document(talkId)
            .update(mapOf("last" to message(text, at, sender, viewed)))
        idle()
    }

    /** A message written as [sender] into the talk's messages. */
    fun write(talkId: String, sender: User, text: String, at: Date = Date()) {
        FirebaseFirestore.getInstance().collection("chatTalks/$talkId/messages").document()
            .set(message(text, at, sender, false))
        idle()
    }

    /**
     * Returns null for a missing document, because the snapshot's data is null, and also if the
     * read has not finished by the idle; tests use this null to show a talk is not stored.
     */
    fun doc(path: String): Map<String, Any?>? {
        var result: Map<String, Any?>? = null
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener { result = it.data }
        idle()
        return result
    }

    fun docs(path: String): List<Map<String, Any?>> {
        var result: List<Map<String, Any?>> = listOf()
        // Every document a query returns exists, so data is never null here.
        FirebaseFirestore.getInstance().collection(path).get().addOnSuccessListener { q -> result = q.documents.map { it.data!! } }
        idle()
        return result
    }

    /** Starts ChatNotificationManager afresh for the stored user, as BaseActivity does for a logged-in root screen. */
    fun startChatManager(observer: Int): ChatNotificationManager {
        val manager = ChatNotificationManager.getInstance()
        // The observers field is private, so it is made accessible by reflection.
        val observers = ChatNotificationManager::class.java.getDeclaredField("observers").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (observers.get(manager) as MutableSet<Int>).toList().forEach { manager.removeObserver(it) }
        manager.addObserver(observer)
        idle()
        return manager
    }

    /**
     * Only the day and the hour change; minutes and seconds stay as now, so daysAgo(1, 20) is
     * yesterday at 20 with the current minute, and daysAgo(0) may fall before or after now.
     */
    fun daysAgo(days: Int, hour: Int = 10): Date = java.util.Calendar.getInstance().apply {
        add(java.util.Calendar.DAY_OF_YEAR, -days); set(java.util.Calendar.HOUR_OF_DAY, hour)
    }.time

    private fun chatUser(u: User) = mapOf("id" to u.id, "name" to u.fullName)

    private fun message(text: String, at: Date, sender: User, viewed: Boolean) =
        mapOf("msg" to text, "date" to Timestamp(at), "viewed" to viewed, "sender" to sender.id, "type" to "text")
}
