package br.com.brirebex.sauver.ui.activity.allow

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date
import java.util.UUID

/** Test data for the doctor-access and health-data tests, made through the app's models and the stand-ins. */
object AllowTests {

    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    fun word() = "zq" + UUID.randomUUID().toString().filter { it.isLetter() }.take(8)

    /** Signs a new account in through the Auth stand-in and stores its User as the login does. */
    fun signIn(doctor: Boolean = false): User {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(word() + "@allow.test", "secret-1")
        idle()
        val user = User(auth.currentUser!!.uid).apply {
            name = "Ana"; lastName = word(); email = auth.currentUser!!.email
            birthDate = Timestamp(Date(0)); cpf = "12345678909"; isDoctor = doctor
        }
        user.save()
        idle()
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        return user
    }

    /** A doctor's place in the `places` collection that search-listPlacesCall lists; returns its id. */
    fun place(name: String): String {
        val ref = FirebaseFirestore.getInstance().collection("places").document()
        ref.set(mapOf("name" to name, "lastName" to "Tst", "specialty" to "Cardiologia", "isDoctor" to true))
        idle()
        return ref.id
    }

    fun set(collection: String, id: String, data: Map<String, Any?>) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(data)
        idle()
    }

    fun read(collection: String, id: String): Map<String, Any?> {
        var data: Map<String, Any?>? = null
        FirebaseFirestore.getInstance().collection(collection).document(id).get().addOnSuccessListener { data = it.data }
        idle()
        return data ?: emptyMap()
    }

    /** An open contact request from a doctor to the patient; returns its id. */
    fun request(to: User, senderId: String, senderName: String, answered: Boolean = false): String {
        val ref = FirebaseFirestore.getInstance().collection("contactRequest").document()
        ref.set(mapOf(
            "requiredTo" to mapOf("id" to to.id, "name" to to.fullName), "requiredToId" to to.id,
            "sender" to mapOf("id" to senderId, "name" to senderName), "senderId" to senderId,
            "active" to true, "answered" to answered, "accepted" to false))
        idle()
        return ref.id
    }

    /** The row shown at a position of a list, laid out as the screen lays it out. */
    fun row(recycler: RecyclerView, position: Int): View {
        recycler.scrollToPosition(position)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Presses the action button of the dialog on top (the app's AlertDialog). */
    fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_confirm).performClick()
        idle()
    }

    /** Waits for work done off the main thread (list filters) to come back to it. */
    fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(20)
            idle()
        }
    }
}
