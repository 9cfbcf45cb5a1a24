package signup.callbacks

import android.view.View
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.android.material.tabs.TabLayout

class CreateAccountTabListener(private val activity: CreateAccountActivity): TabLayout.d {

    /**
     * Position 0 shows the email form and 1 the phone form. A null tab or any other position
     * leaves both views unchanged.
     */
    override fun c(tab: TabLayout.g?) {
        when (tab?.d) {
            0 -> { // Tab email
                activity.lnlPhone.visibility = View.GONE
                activity.lnlEmail.visibility = View.VISIBLE
            }
            1 -> { // Tab phone
                activity.lnlEmail.visibility = View.GONE
                activity.lnlPhone.visibility = View.VISIBLE
            }
        }
    }

    override fun a(tab: TabLayout.g?) {

    }

    override fun b(tab: TabLayout.g?) {

    }
}
