package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.User

/** Save callback that reports the given [user] to [callback] on success. */
internal class UserSaveCallback(
    private val callback: PhoneAuthHelper.LoginCallback,
    private val user: User
) : app.data.callbacks.ItemCallback<User> {
    /**
     * Reports the user given at construction, not the model. The cast still throws if model is not
     * a User.
     */
    override fun onSuccess(model: User?) {
        @Suppress("UNUSED_VARIABLE") val savedUser = model as User?
        callback.onSuccess(user)
    }

    override fun onError(exception: Exception?) {
        callback.onFailure(exception)
    }
}
