/*
 * Lets the save step in PhoneSignInListener deliver its result to that listener's own callback
 * unchanged.
 */
package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import br.com.brirebex.sauver.model.firebase.firestore.User

/** Plain pass-through to the wrapped [PhoneSignInListener]'s callback. */
internal class ForwardingLoginCallback(
    private val wrapper: PhoneSignInListener
) : LoginCallback {
    override fun onSuccess(user: User) {
        wrapper.callback.onSuccess(user)
    }

    override fun onFailure(exception: Exception?) {
        wrapper.callback.onFailure(exception)
    }
}
