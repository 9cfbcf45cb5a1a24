package br.com.brirebex.sauver.ui.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** The main screen as the app opens it for a signed-in user, for the main-screen tests. */
object MainScreen {

    fun idle() {
        // Tasks complete on the main looper; one frame more lets the lists lay out.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** Signs a new account in through the Auth stand-in, saves its User and stores it as the login does. */
    fun signIn(doctor: Boolean, name: String = "Ana"): User {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("${UUID.randomUUID()}@test.com", "secret-1")
        idle()
        val user = User(auth.currentUser!!.uid).apply {
            this.name = name
            lastName = "Souza"
            email = auth.currentUser!!.email
            birthDate = Timestamp.now()
            cpf = "12345678909"
            isDoctor = doctor
        }
        user.save()
        idle()
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        return user
    }

    fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun tab(activity: MainActivity, option: Int) {
        activity.bbvNavigation.bodyLayout.children.first { it.tag == option }.performClick()
        idle()
    }

    fun shown(activity: MainActivity): Fragment? = activity.supportFragmentManager.primaryNavigationFragment

    /** Taps the nearest clickable view around the text shown under root. */
    fun click(root: View, text: String) {
        var view: View? = find(root, text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> view.children.firstNotNullOfOrNull { find(it, text) }
        else -> null
    }

    /** Every text shown under the view. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> view.children.flatMap { texts(it).asSequence() }.toList()
        else -> emptyList()
    }
}
