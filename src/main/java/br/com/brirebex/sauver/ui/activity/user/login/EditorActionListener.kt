/*
 * Sends a login field's keyboard action to LoginActivity: id 0 starts email sign-in and id 1
 * starts phone confirmation.
 */
package br.com.brirebex.sauver.ui.activity.user.login

import android.view.KeyEvent
import android.widget.TextView

class EditorActionListener(
        private val id: Int,
        private val activity: LoginActivity
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (id) {
            0 -> {
                LoginActivity.signInWithEmail(activity)
            }
            1 -> LoginActivity.confirmPhoneNumber(activity)
            else -> throw NullPointerException()
        }
        // Returning false leaves the action unconsumed, so the field's default handling still
        // runs.
        return false
    }
}
