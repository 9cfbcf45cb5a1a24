package br.com.brirebex.sauver.ui.activity.patient

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import java.util.UUID

/** Test data for the doctor-side tests: users made through the app's model and the Auth stand-in. */
object DoctorTests {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A user's tap: ButtonApp ignores a click within 300 ms of the clock's start or of its last click. */
    fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        view.performClick()
        idle()
    }

    /** A word no other test uses, so searches only find this test's users. */
    fun word() = "zq" + UUID.randomUUID().toString().filter { it.isLetter() }.take(8)

    /** Signs a doctor in through the Auth stand-in and stores it as the app's logged-in user. */
    fun signInDoctor(configure: User.() -> Unit = {}): User {
        val email = word() + "@doctor.test"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12")
        idle()
        val doctor = User(FirebaseAuth.getInstance().currentUser!!.uid).apply {
            isDoctor = true; name = "House"; lastName = word(); this.email = email
            birthDate = Timestamp(Date(0)); cpf = "12345678909"
        }.apply(configure)
        doctor.save()
        idle()
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(doctor)
        return doctor
    }

    fun patient(name: String, lastName: String): User = User().apply {
        this.name = name; this.lastName = lastName; email = "$name.$lastName@patient.test"
        birthDate = Timestamp(Date(0)); gender = "F"
    }.also { it.save(); idle() }

    /** Every text shown under a view, one per line. */
    fun texts(view: View?): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /** Types [text] in the screen's search field [searchId] and presses the keyboard's search key. */
    fun search(root: View, searchId: Int, text: String) {
        val view = root.findViewById<br.com.brirebex.sauver.ui.view.EditSearchView>(searchId).edeSearch
        view.setText(text)
        view.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    fun fragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Opens the main screen on the doctor tab, searches [text] on its patient page of card type [type]; gives the screen and the patients list. */
    fun searchDoctorTab(type: Int, text: String): Pair<br.com.brirebex.sauver.ui.activity.MainActivity, androidx.recyclerview.widget.RecyclerView> {
        val activity = org.robolectric.Robolectric.buildActivity(br.com.brirebex.sauver.ui.activity.MainActivity::class.java).setup().get()
        activity.selectPosition(5)
        idle()
        val page = fragments(activity.supportFragmentManager).filterIsInstance<app.doctor.search.DoctorPatientSearchFragment>()
            .first { it.requireArguments().getInt("TYPE_PATIENT_CARD") == type }.requireView()
        search(page, br.com.brirebex.sauver.R.id.doctor_patient_search, text)
        return activity to page.findViewById(br.com.brirebex.sauver.R.id.custom_patients)
    }

    /** Lays the list out [height] px tall, so that its rows bind and its scroll listener runs. */
    fun layout(recycler: androidx.recyclerview.widget.RecyclerView, height: Int) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, height)
        idle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Starts the PDF screen the app [opened], with the PDF server stand-in running; gives it once its load has ended (3 s at most). */
    fun openPdf(opened: android.content.Intent): br.com.brirebex.sauver.ui.activity.OpenPdfActivity {
        server.PdfServer.start()
        val viewer = org.robolectric.Robolectric.buildActivity(br.com.brirebex.sauver.ui.activity.OpenPdfActivity::class.java, opened).setup().get()
        for (i in 0..150) { idle(); if (viewer.progressDialog == null) break; Thread.sleep(20) }
        return viewer
    }

    fun dialogText(): String = texts(latestDialog().window!!.decorView)
}
