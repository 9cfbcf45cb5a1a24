/*
 * Drives phone-number sign-up from the account creation screen. Start shows a waiting dialog and
 * verification hides progress. A sent code opens the shared code-validation screen, with the
 * phone, the verification id and the resend token in a Bundle under the same keys as the login
 * flow. An immediate sign-in saves the user to preferences and picks the next screen by data
 * completeness.
 */
package signup.callbacks

import android.os.Bundle
import app.util.NavigationRunnable
import app.prefs.PreferenceManager
import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import app.preference.access.getPreferenceManager
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken

class CreateAccountPhoneCallback(private val activity: CreateAccountActivity, private val phone: String): PhoneAuthHelper.PhoneVerifyListener {

    override fun onSuccess(user: User) {
        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

        // A user whose data is complete goes straight to the main screen; otherwise the account
        // completion screen opens.
        if (user.isDataComplete) {
            if (!activity.isFinishing) {
                activity.runOnUiThread(NavigationRunnable(null, activity, MainActivity::class.java, null, true))
            }
        }
        else {
            if (!activity.isFinishing) {
                activity.runOnUiThread(NavigationRunnable(null, activity, CompleteAccountActivity::class.java, null, true))
            }
        }
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
    }

    override fun onVerified() {
        activity.hideProgress()
    }

    override fun onStart() {
        activity.showWaitingDialog()
    }

    override fun onCodeSent(verificationId: String?, resendingToken: ForceResendingToken?) {
        val args = Bundle()
        args.putString("USER_PHONE_VALIDATE", phone)
        args.putString("USER_PHONE_VERIFICATION_ID", verificationId)
        args.putParcelable("PHONE_RESENDING_TOKEN", resendingToken)
        // As with the sign-in branches, the isFinishing guard keeps a closing activity from
        // starting the validation screen.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(args, activity, LoginPhoneValidateActivity::class.java, null, true))
        }
    }
}
