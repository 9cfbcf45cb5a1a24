/*
 * Handles the gatekeeper buttons by action code: 0 starts Google sign-in, 1 opens the login screen
 * and 2 opens account creation. The target must be a GatekeeperActivity or the cast throws, and
 * any other code throws.
 */
package br.com.brirebex.sauver.ui.activity

import android.view.View
import app.ui.callback.GatekeeperCallback
import app.util.NavigationRunnable
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.util.Objects

/**
 * Gatekeeper click listener
 */
class GatekeeperClickListener(private val action: Int, private val target: Any) : View.OnClickListener {


    /*
     * Clicked
     */
    override fun onClick(v: View?) {
        when (action) {

            0 -> {
                val activity = target as GatekeeperActivity
                activity.signInHelper?.let {
                    val listener = GatekeeperCallback(activity)
                    it.signOut()
                    // The callback is attached before the sign-in activity starts, so the result
                    // handled in GatekeeperActivity.onActivityResult reaches it.
                    it.listener = listener

                    val options = it.signInOptions
                    // Throws a NullPointerException with the message "null reference" if the
                    // helper has no sign-in options.
                    Objects.requireNonNull(options, "null reference")
                    val intent = GoogleSignIn.getClient(it.activity, options).signInIntent

                    // 1002 must match the request code that GatekeeperActivity checks for in
                    // onActivityResult.
                    it.activity.startActivityForResult(intent, 1002)
                }
            }

            1 -> {
                val activity = target as GatekeeperActivity
                // Navigation is skipped while the activity is finishing.
                if (!activity.isFinishing) {
                    activity.runOnUiThread(NavigationRunnable(null, activity, LoginActivity::class.java, null, true))
                }
            }

            2 -> {
                val activity = target as GatekeeperActivity
                if (!activity.isFinishing) {
                    activity.runOnUiThread(NavigationRunnable(null, activity, CreateAccountActivity::class.java, null, true))
                }
            }

            else -> throw NullPointerException()

        }
    }

}
