/*
 * Exercises FirestoreModel persistence under Robolectric: a save/get round trip, merge saves,
 * field-path and credit updates, a limited query, and a listener that streams changes. Got records
 * whatever an operation passes to its callback. idle drains the main looper so task callbacks run,
 * and stored reads a raw document to show exactly what was written. Each test idles after every
 * asynchronous call, so its assertions see settled results.
 */
package app.tasks

import android.os.Looper
import app.data.callbacks.BatchCallback
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Records what a model operation hands its callback. */
class Got<T : FirestoreModel<*>> : ItemCallback<T>, ListCallback<T> {
    var item: T? = null
    var list: List<T>? = null
    var error: Exception? = null
    override fun onSuccess(item: T) { this.item = item }
    override fun onSuccess(list: List<T>) { this.list = list }
    override fun onError(exception: Exception) { error = exception }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A document as the Firestore stand-in holds it (null when missing). */
fun stored(path: String): Map<String, Any?>? =
    FirebaseFirestore.getInstance().document(path).get().also { idle() }.result.data

@RunWith(RobolectricTestRunner::class)
class FirestoreModelTest {

    @Test
    fun savedUserReadsBackWithNestedFieldsAndTimestamps_missingOneIsNotFound() {
        // A fresh id per test keeps documents from different tests apart.
        val id = FirestoreModel.newId()
        // 1,000,000 seconds plus 5 nanoseconds, so the round trip also has to keep the sub-second
        // part.
        val birth = Timestamp(1_000_000L, 5)
        User(id).apply {
            name = "ana"
            birthDate = birth
            telemedicineCredit.credits = 3
            signatureData = UserSignatureData().apply { doctorSlots.add(UserSignatureData.DoctorSlot("123", "SP")) }
        }.save()
        idle()

        val got = Got<User>()
        User(id).get(got)
        idle()
        val user = got.item!!
        assertTrue(user.wasFound)
        assertEquals(id, user.id)
        assertEquals("ana", user.name)
        assertEquals(birth, user.birthDate)
        assertEquals(3L, user.telemedicineCredit.credits)
        assertEquals("SP", user.signatureData!!.doctorSlots.single().uf)
        assertNotNull(user.createdAt) // stamped by the server on create

        val missing = Got<User>()
        // A missing document is not an error: the callback gets an item whose wasFound is false.
        User(FirestoreModel.newId()).get(missing)
        idle()
        assertNull(missing.error)
        assertFalse(missing.item!!.wasFound)
    }

    @Test
    fun mergeSaveKeepsOtherFields_dottedUpdateAndIncrementWriteOnlyTheirPaths() {
        val id = FirestoreModel.newId()
        // The document is written raw with an "extra" field the model does not set, plus a nested
        // telemedicine map.
        FirebaseFirestore.getInstance().document("users/$id")
            .set(mapOf("name" to "ana", "extra" to "kept", "telemedicine" to mapOf("count" to 0L, "credits" to 3L)))
        val got = Got<User>()
        User(id).get(got)
        idle()
        val user = got.item!!

        user.lastName = "lima"
        user.save(merge = true)
        idle()
        // The merge save wrote lastName and left the unknown "extra" field in place.
        assertEquals("kept", stored("users/$id")!!["extra"])
        assertEquals("lima", stored("users/$id")!!["lastName"])

        user.telemedicineTakeOutCredit()
        idle()
        // Taking a credit moves count from 0 to 1 and credits from 3 to 2.
        assertEquals(mapOf("count" to 1L, "credits" to 2L), stored("users/$id")!!["telemedicine"])

        user.telemedicineCredit.credits = 10
        // The dotted path writes only the nested credits (now 10), so count stays at 1.
        user.updateFieldValue("telemedicine.credits")
        idle()
        assertEquals(mapOf("count" to 1L, "credits" to 10L), stored("users/$id")!!["telemedicine"])

        val notThere = Got<User>()
        User(FirestoreModel.newId()).updateFieldValue("name", onCompletion = notThere)
        idle()
        // Updating a field on a document that does not exist reports an error to onCompletion.
        assertNotNull(notThere.error)
    }

    @Test
    fun queryListsActiveExamsNewestFirstUpToTheLimit() {
        val user = User(FirestoreModel.newId())
        // Exams on days 1, 3 and 2 are active and day 4 is inactive. examDate is day × 86,400
        // seconds.
        listOf(1 to true, 3 to true, 2 to true, 4 to false).forEach { (day, isActive) ->
            Exam().apply {
                userId = user.id
                name = "e$day"
                examDate = Timestamp(day * 86_400L, 0)
                active = isActive
            }.save()
        }
        idle()

        val got = Got<Exam>()
        Exam().all(user, got, 2)
        idle()
        // e4 is dropped as inactive, the rest are sorted newest first (e3, e2, e1), and the limit
        // of 2 cuts e1.
        assertEquals(listOf("e3", "e2"), got.list!!.map { it.name })
    }

    @Test
    fun messagesListenerGetsTheListThenAddedUpdatedRemoved_deletedIsNotFound() {
        val talkId = FirestoreModel.newId()
        // This message exists before the listener is attached, so it arrives in the initial list
        // rather than as an addition.
        ChatMessage(null, talkId).apply { message = "hi" }.save()
        idle()
        val events = mutableListOf<String>()
        val listener = ChatMessage(null, talkId)
        listener.onAll(object : BatchCallback<ChatMessage> {
            override fun onListLoaded(list: List<ChatMessage>) { events += "list " + list.map { it.message } }
            override fun onItemAdded(item: ChatMessage) { events += "added " + item.message }
            override fun onItemUpdated(item: ChatMessage) { events += "updated " + item.message + " " + item.viewed }
            override fun onItemRemoved(item: ChatMessage) { events += "removed " + item.message }
            override fun onError(exception: Exception) { events += "error $exception" }
        })
        idle()

        val second = ChatMessage(null, talkId).apply { message = "yo" }
        second.save()
        idle()
        second.viewed = true
        second.updateFieldValue(ChatMessage.VIEWED)
        idle()
        second.delete()
        idle()
        listener.removeAllListenerRegistrations()
        // Once the registrations are removed, this later message must not reach the events list.
        ChatMessage(null, talkId).apply { message = "late" }.save()
        idle()
        assertEquals(listOf("list [hi]", "added yo", "updated yo true", "removed yo"), events)

        val got = Got<ChatMessage>()
        ChatMessage(second.id, talkId).get(got)
        idle()
        // After the delete, a get by the same id reports the message as not found.
        assertFalse(got.item!!.wasFound)
    }
}
