package app.ui.base

import br.com.brirebex.sauver.ui.activity.AboutAppActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

    /** A surplus hideProgress does not count against later requests: of two waiting requests, one still keeps the dialog. */
    @Test
    fun surplusHideDoesNotCloseTheDialogOfAPendingRequest() {
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()
        activity.hideProgress()
        activity.showWaitingDialog()
        activity.showWaitingDialog()
        activity.hideProgress()
        assertNotNull(activity.progressDialog)
        assertTrue(activity.progressDialog!!.isShowing)
    }
}
