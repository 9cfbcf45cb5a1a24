/*
 * Switches the login screen between its email and phone forms when a tab is picked, hiding one
 * layout and showing the other.
 */
package login.callbacks

import android.view.View
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity
import com.google.android.material.tabs.TabLayout

class LoginTabListener(private val activity: LoginActivity): TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab, or any position other than 0 or 1, leaves both layouts unchanged;
        // unselecting and reselecting a tab do nothing.
        when (tab?.position) {
            0 -> { // Tab email
                activity.phoneLayout.visibility = View.GONE
                activity.emailLayout.visibility = View.VISIBLE
            }
            1 -> { // Tab phone
                activity.emailLayout.visibility = View.GONE
                activity.phoneLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
