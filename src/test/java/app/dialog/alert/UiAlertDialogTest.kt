/*
 * Checks, in call order, which AlertDialog listener methods each way of closing the dialog fires.
 */
package app.dialog.alert

import android.app.Dialog
import android.os.Looper
import android.view.View
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.AboutAppActivity
import br.com.brirebex.sauver.ui.activity.MainScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiAlertDialogTest {

    /** Opens the app's AlertDialog on a screen, closes it with [close] and gives the callbacks it heard. */
    private fun callsAfter(close: (Dialog) -> Unit): List<String> {
        val calls = mutableListOf<String>()
        // A new activity and dialog are built on each call, so the three cases share no state.
        val activity = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        AlertDialog().show(activity, "Title", "Content", callback = object : AlertDialog.AlertListener {
            override fun onCancel() { calls += "onCancel" }
            override fun onConfirm() { calls += "onConfirm" }
            override fun onDismissed(confirmed: Boolean) { calls += "onDismissed($confirmed)" }
        }).dialog.let { dialog ->
            // ButtonApp ignores clicks in its first 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            close(dialog)
            // Idling runs the posted dismissal, so isShowing and the onDismissed entry are settled
            // before the assertions.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(false, dialog.isShowing)
        }
        return calls
    }

    /** The mapping every caller reads: the confirm button runs onCancel, the negative one onConfirm. */
    @Test
    fun confirmButtonRunsOnCancelNegativeRunsOnConfirmAndOnlyConfirmDismissesWithTrue() {
        // A signed-in non-doctor user is set up before any screen is built.
        MainScreen.signIn(doctor = false)
        assertEquals(listOf("onCancel", "onDismissed(true)"),
            callsAfter { it.findViewById<View>(R.id.dialog_inflate_alert_confirm).performClick() })
        assertEquals(listOf("onConfirm", "onDismissed(false)"),
            callsAfter { it.findViewById<View>(R.id.dialog_inflate_alert_cancel).performClick() })
        // Cancelling the dialog fires neither button callback, only onDismissed(false).
        assertEquals(listOf("onDismissed(false)"), callsAfter { it.cancel() })
    }
}
