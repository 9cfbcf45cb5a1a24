package app.photo

import app.doctor.permission.PhoneAuthHelper

import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * Sends a user-save result to GoogleSignInHelper's listener. It hides progress, then reports
 * onRegistrationNeeded or onError. With no listener, nothing happens.
 */
class SignInCallbackAdapter(private val helper: GoogleSignInHelper) :
    PhoneAuthHelper.LoginCallback {
    override fun onSuccess(user: User) {
        helper.listener?.let {
            it.hideProgress()
            it.onRegistrationNeeded(user)
        }
    }

    override fun onFailure(e: Exception?) {
        helper.listener?.let {
            it.hideProgress()
            it.onError(e)
        }
    }

}
