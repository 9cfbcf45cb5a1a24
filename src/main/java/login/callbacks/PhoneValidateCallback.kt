/*
 * Receives phone verification events on the code-validation screen itself, so a resend keeps the
 * user on this screen. Verification stops the resend countdown and hides progress, and a newly
 * sent code replaces the stored verification id and resend token.
 */
package login.callbacks

import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken

class PhoneValidateCallback(private val activity: LoginPhoneValidateActivity): PhoneAuthHelper.PhoneVerifyListener {

    override fun onSuccess(user: User) {
        LoginPhoneValidateActivity.navigateAfterLogin(activity, user)
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
    }

    override fun onVerified() {
        activity.stopCountdown()
        activity.hideProgress()
    }

    override fun onStart() {
        activity.showWaitingDialog()
    }

    override fun onCodeSent(verificationId: String?, resendingToken: ForceResendingToken?) {
        // A null id keeps the previous one, while the token is overwritten even when it is null.
        verificationId?.let { activity.verificationId = it }
        activity.resendingToken = resendingToken
    }
}
