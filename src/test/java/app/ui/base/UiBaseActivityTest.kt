package app.ui.base

import br.com.brirebex.sauver.ui.activity.AboutAppActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiBaseActivityTest {

    /** onStart with no login closes a screen that needs one, not one whose requiresLogin is false. */
    @Test
    fun withNoLoginOnlyScreensThatRequireItClose() {
        FirebaseAuth.getInstance().signOut()
        assertTrue(Robolectric.buildActivity(AboutAppActivity::class.java).setup().get().isFinishing)
        assertFalse(Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get().isFinishing)
    }
}
