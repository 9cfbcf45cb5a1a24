/*
 * Drives the home screen's exam list under Robolectric. The top-level helpers sign a user in,
 * drain the main looper, click like a user, and lay out a RecyclerView by hand. The other exam
 * tests in this package share them. The test saves exams through the model, builds MainActivity
 * and checks three things: the order of the rows, which screen each card opens, and the
 * confirm-then-delete flow. Every write or click is followed by draining the main looper, so
 * queued callbacks and posted UI work have run before any assert reads a result.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.brirebex.sauver.ui.activity.exam.ExamEvaluatedActivity
import br.com.brirebex.sauver.ui.view.exam.card.ExamCardView
import com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date
import java.util.UUID

/** Signs in through the Auth stand-in and stores the user as the app does; shared by the exams tests. */
fun signInExamsUser(): User {
    // A random address gives each call its own account, so repeated runs in one process don't
    // reuse an email.
    val email = "exams-${UUID.randomUUID()}@test.io"
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12")
    examsIdle()
    // currentUser is only read after idling, once the account creation has had its callbacks run;
    // the !! fails the test if no user is signed in.
    val user = User(FirebaseAuth.getInstance().currentUser!!.uid).apply {
        this.email = email; name = "Ana"; lastName = "Lima"; cpf = "52998224725"
        birthDate = Timestamp(Date(0))
    }
    user.save()
    examsIdle()
    getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
    return user
}

/**
 * Runs every task already queued on the main looper without moving the clock forward.
 */
fun examsIdle() = shadowOf(Looper.getMainLooper()).idle()

/** Clicks as a user does: ButtonApp drops a click that comes within 300 ms of the last one (or of the clock's start). */
fun examsTap(view: View) {
    // 400 ms is more than the 300 ms window, so the click counts even when another tap or the
    // clock's start was just before it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    view.performClick()
    examsIdle()
}

/** The row at [position], scrolled into view. */
fun examsRowAt(list: RecyclerView, position: Int): View {
    // A RecyclerView only binds holders for rows inside its laid-out area, so the row is scrolled
    // to and laid out again first; without this the lookup can return null and the !! throws.
    list.scrollToPosition(position)
    examsLayOut(list)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun examsLayOut(view: View) {
    // The fixed 1080 by 1920 size gives the list room to bind rows; the helpers call this before
    // reading view holders.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

@RunWith(RobolectricTestRunner::class)
class ExamsListTest {

    /**
     * day counts whole days from the epoch, so day 30 is 30 × 86,400,000 = 2,592,000,000 ms; block
     * runs after the shared fields, so it can override them before save.
     */
    private fun exam(user: User, name: String, day: Long, block: Exam.() -> Unit) =
        Exam().apply {
            userId = user.id; this.name = name; examDate = Timestamp(Date(day * 86_400_000L)); block()
            save()
        }

    @Test
    fun homeListShowsNewestFirst_tapOpensByKind_longPressDeletesAfterConfirm() {
        val user = signInExamsUser()
        exam(user, "Old image", 10) { fileType = "image"; imageUrls = mutableListOf("file:///a.jpg") }
        // Dates 10, 30 and 20 are saved out of order, so the expected list ("Newest evaluated",
        // "Middle pdf", "Old image") proves sorting by examDate, newest first, and not by
        // insertion.
        exam(user, "Newest evaluated", 30) { isEvaluated = true }
        val pdf = exam(user, "Middle pdf", 20) { fileType = "pdf"; pdfUrl = "file:///m.pdf" }
        // neither a deleted exam nor another user's exam is listed
        exam(user, "Deleted", 40) { fileType = "pdf"; active = false }
        Exam().apply { userId = "other-${UUID.randomUUID()}"; name = "Other's"; examDate = Timestamp.now(); save() }
        examsIdle()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        examsIdle()
        val list = activity.findViewById<ExamsView>(R.id.home_exams)
            .findViewById<RecyclerView>(R.id.custom_user_exams)
        fun card(i: Int) = examsRowAt(list, i).findViewById<ExamCardView>(R.id.item_custom_exam_card_view)
        // Of the five exams saved, only three are active and belong to this user.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Newest evaluated", "Middle pdf", "Old image"), (0..2).map { card(it).txtName.text.toString() })

        val shadow = shadowOf(activity)
        // nextStartedActivity hands back started intents in order, so each click is checked right
        // after it; the evaluated card has no fileType and opens ExamEvaluatedActivity.
        card(0).performClick(); examsIdle()
        assertEquals(ExamEvaluatedActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        card(1).performClick(); examsIdle()
        val pdfIntent = shadow.nextStartedActivity
        assertEquals(OpenPdfActivity::class.java.name, pdfIntent.component!!.className)
        assertEquals(true, pdfIntent.getStringExtra("OPEN_PDF")!!.contains("file:///m.pdf"))
        card(2).performClick(); examsIdle()
        val imageIntent = shadow.nextStartedActivity
        assertEquals(FullScreenImageViewActivity::class.java.name, imageIntent.component!!.className)
        assertEquals(arrayListOf("file:///a.jpg"), imageIntent.getStringArrayListExtra("URI_LIST_DATA"))

        card(1).performLongClick(); examsIdle()
        val doc = FirebaseFirestore.getInstance().collection("exams").document(pdf.id)
        // nothing is deleted before the user confirms
        doc.get().also { examsIdle() }.result.let { assertEquals(true, it.get("active")) }
        // The confirm button is clicked through examsTap, so the click falls outside the 300 ms
        // window.
        examsTap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_confirm))
        // Deletion keeps the document and turns its active flag to false.
        doc.get().also { examsIdle() }.result.let { assertEquals(false, it.get("active")) }
        examsLayOut(list)
        // The three listed exams minus the deleted pdf leave 2.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
