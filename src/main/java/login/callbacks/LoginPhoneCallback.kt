/*
 * Listens to the phone verification flow started from the login screen, showing a waiting dialog
 * on start and hiding progress once verified. When a code is sent, it packs the phone, the
 * verification id and the resend token into a Bundle and opens the code-validation screen. An
 * immediate sign-in goes straight to the login screen's user handler.
 */
package login.callbacks

import android.os.Bundle
import app.util.NavigationRunnable
import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity
import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken

class LoginPhoneCallback(private val activity: LoginActivity, private val phone: String): PhoneAuthHelper.PhoneVerifyListener {

    override fun onSuccess(user: User) {
        LoginActivity.handleUserLoaded(activity, user)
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
        // Navigation is skipped if the login screen is already finishing, so no new screen is
        // started from a closing activity.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(args, activity, LoginPhoneValidateActivity::class.java, null, true))
        }
    }
}
