/*
 * Advances the resend countdown of the phone-validation screen each time the timer fires, and
 * re-enables resend once the counter reaches 60000.
 */
package login.callbacks

import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity
import java.util.TimerTask

class CountdownTask(private val activity: LoginPhoneValidateActivity): TimerTask() {

    override fun run() {
        // Posting to the button runs the update on the UI thread, because a TimerTask runs on the
        // timer's own thread.
        activity.reTryButton.post {
            activity.elapsedSeconds += 1000

            if (activity.elapsedSeconds == 60000) {
                activity.resetResendButton()
                activity.resendEnabled = true
            }

            activity.updateResendCountdown()
        }
    }
}
