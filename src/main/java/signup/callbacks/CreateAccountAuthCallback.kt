/*
 * Finishes email sign-up after the new user record is saved: the user is stored in preferences,
 * progress is hidden, and the app moves to the account completion screen unless this screen is
 * already finishing. A failure shows the error and hides progress.
 */
package signup.callbacks

import app.util.NavigationRunnable
import app.prefs.PreferenceManager
import app.doctor.permission.PhoneAuthHelper
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import app.preference.access.getPreferenceManager

class CreateAccountAuthCallback(private val activity: CreateAccountActivity): PhoneAuthHelper.LoginCallback {

    override fun onSuccess(user: User) {
        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)
        activity.hideProgress()
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(null, activity, CompleteAccountActivity::class.java, null, true))
        }
    }

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }
}
