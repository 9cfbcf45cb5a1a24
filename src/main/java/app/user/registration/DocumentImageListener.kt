/*
 * Saves the uploaded document image URL on the activity's user, stores the saved user in
 * preferences, and then navigates to MainActivity. Any failure hides progress and shows the error.
 */
package app.user.registration

import app.prefs.PreferenceManager
import app.data.callbacks.ItemCallback
import app.photo.UrlCallback
import app.preference.access.getPreferenceManager
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.user.GovernmentDocumentImageActivity

/**
 * Handles the result of the document image URL retrieval.
 */
class DocumentImageListener(
    private val activity: GovernmentDocumentImageActivity
) : UrlCallback {

    override fun onUrlReady(url: String) {
        val user = activity.user
        // The activity's own user object is changed before saving, so it keeps the URL even if the
        // save fails.
        user.documentImage = url

        user.save(onCompletion = object : ItemCallback<User> {
            override fun onError(e: Exception) {
                activity.hideProgress()
                activity.showError(e)
            }

            override fun onSuccess(model: User?) {
                val usr = model as User
                // The copy returned by save is what gets stored.
                PreferenceManager.getInstance().getPreferenceManager().saveUser(usr)

                activity.hideProgress()
                val animation = AnimationType.FROM_RIGHT_TO_LEFT
                // Navigation is skipped if the activity is already finishing.
                if (!activity.isFinishing) {
                    activity.runOnUiThread(
                        NavigationRunnable(null, activity, MainActivity::class.java, animation, true)
                    )
                }
            }
        })
    }

    override fun onError(e: Exception?) {
        activity.hideProgress()
        activity.showError(e)
    }
}
