package app.user.registration

import app.context.AppContext
import app.data.callbacks.ItemCallback
import app.photo.UrlCallback
import app.preference.access.getPreferenceManager
import app.tasks.FirestoreModel
import app.ui.animation.AnimationType
import app.util2.NavigationRunnable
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
        // The URL is set before saving so the persisted user includes it.
        user.documentImage = url

        user.save(callback = object : ItemCallback {
            override fun onError(e: Exception) {
                activity.hideLoading()
                activity.showError(e)
            }

            override fun onSuccess(model: FirestoreModel) {
                // The model returned by the save is cached, not the local user instance.
                val usr = model as User
                AppContext.getInstance().getPreferenceManager().saveUser(usr)

                activity.hideLoading()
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

    override fun onError(e: Exception) {
        activity.hideLoading()
        activity.showError(e)
    }
}
