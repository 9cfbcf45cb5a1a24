package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * Persistence callback for [PhoneSignInListener.saveUser]. Saves the
 * persisted user into the stored session then surfaces success/failure
 * to the inner callback.
 */
internal class UserSaveResultCallback(
    private val callback: LoginCallback
) : app.data.callbacks.ItemCallback<User> {
    /**
     * The user is stored before the callback runs, so the callback sees it in preferences. The
     * cast throws if model is null.
     */
    override fun onSuccess(model: User?) {
        val user = model as User
        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)
        callback.onSuccess(user)
    }

    override fun onError(exception: Exception?) {
        callback.onFailure(exception)
    }
}
