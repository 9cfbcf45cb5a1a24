/*
 * Switches the account creation screen between its email and phone sign-up forms when a tab is
 * picked, hiding one layout and showing the other.
 */
package signup.callbacks

import android.view.View
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.android.material.tabs.TabLayout

class CreateAccountTabListener(private val activity: CreateAccountActivity): TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab, or any position other than 0 or 1, leaves both layouts unchanged;
        // unselecting and reselecting a tab do nothing.
        when (tab?.position) {
            0 -> { // Tab email
                activity.phoneTypeLayout.visibility = View.GONE
                activity.emailTypeLayout.visibility = View.VISIBLE
            }
            1 -> { // Tab phone
                activity.emailTypeLayout.visibility = View.GONE
                activity.phoneTypeLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
