/*
 * Routes the outcome of sign-in on the gatekeeper screen: a ready user whose data is complete goes
 * to the main screen, any other signed-in user to account completion, and errors sign out through
 * the helper, if any, and show an error dialog. Progress calls map onto the activity's counted
 * waiting dialog.
 */
package app.ui.callback

import app.photo.GoogleSignInHelper
import app.preference.access.getPreferenceManager
import app.util.NavigationRunnable
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity

class GatekeeperCallback(private val activity: GatekeeperActivity) : GoogleSignInHelper.SignInListener {

    override fun onUserReady(user: User) {
        // The user is saved before any navigation, and screen changes are skipped once the
        // activity is finishing.
        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

        if (user.isDataComplete) {
            if (!activity.isFinishing) {
                activity.runOnUiThread(NavigationRunnable(null, activity, MainActivity::class.java, null, true))
            }
        } else {
            if (!activity.isFinishing) {
                activity.runOnUiThread(NavigationRunnable(null, activity, CompleteAccountActivity::class.java, null, true))
            }
        }
    }

    override fun onRegistrationNeeded(user: User) {
        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(null, activity, CompleteAccountActivity::class.java, null, true))
        }
    }

    override fun onError(e: Exception?) {
        val signInHelper = activity.signInHelper
        if (signInHelper != null) {
            signInHelper.signOut()
        }
        activity.showError(e)
    }

    /**
     * Each showProgress raises pendingRequests, so each needs a matching hideProgress before the
     * dialog closes.
     */
    override fun showProgress() {
        activity.showWaitingDialog()
    }

    override fun hideProgress() {
        activity.hideProgress()
    }
}
