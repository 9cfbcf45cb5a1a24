package app.doctor.permission

import app.doctor.permission.PhoneAuthHelper.LoginCallback
import app.library.core.LibraryContext
import app.storage.UserPreferences
import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * Persistence callback for [PhoneSignInListener.saveUser]. Saves the
 * persisted user into [UserPreferences] then surfaces success/failure
 * to the inner callback.
 */
internal class UserSaveResultCallback(
    private val callback: LoginCallback
) : app.data.callbacks.ItemCallback {
    /**
     * The user is stored before the callback runs, so the callback sees it in preferences. The
     * cast throws if model is null.
     */
    override fun onSuccess(model: app.tasks.FirestoreModel?) {
        val user = model as User
        UserPreferences.getInstance(LibraryContext.instance.context).saveUser(user)
        callback.onSuccess(user)
    }

    override fun onError(exception: Exception?) {
        callback.onFailure(exception)
    }
}
