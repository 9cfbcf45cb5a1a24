/*
 * Routes clicks from the login screen's buttons by the id fixed at construction, so one class
 * serves all four. Ids 0 and 1 call LoginActivity's email sign-in and phone confirmation, while
 * ids 2 and 3 open password recovery or account creation.
 */
package br.com.brirebex.sauver.ui.activity.user.login

import app.util.NavigationRunnable

import android.view.View

import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity

class ClickListener (
        private val id: Int,
        private val activity: LoginActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view v is ignored, so only id decides the action, and any id outside 0 to 3
        // throws.
        when (id) {
            0 -> {
                LoginActivity.signInWithEmail(activity)
            }
            1 -> {
                LoginActivity.confirmPhoneNumber(activity)
            }
            2 -> {
                // Navigation is skipped once the activity is finishing, so a late click opens no
                // new screen.
                if (!activity.isFinishing) {
                    activity.runOnUiThread(NavigationRunnable(
                            null,
                            activity,
                            RecoverPasswordActivity::class.java,
                            null,
                            true
                    ))
                }
            }
            3 -> {
                if (!activity.isFinishing) {
                    activity.runOnUiThread(NavigationRunnable(
                            null,
                            activity,
                            CreateAccountActivity::class.java,
                            null,
                            true
                    ))
                }
            }
            else -> throw NullPointerException()
        }
    }
}
