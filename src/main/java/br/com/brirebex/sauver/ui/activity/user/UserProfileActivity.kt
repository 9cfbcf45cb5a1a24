/*
 * Shows the user profile menu. Each cell either opens a URL held in string resources or navigates
 * to another activity. Navigation goes through a NavigationRunnable posted with runOnUiThread, and
 * only while the activity is not finishing. The account cell is the only one that passes a bundle.
 * The options menu adds a logout item that shows a confirmation dialog.
 */
package br.com.brirebex.sauver.ui.activity.user

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.dialog.alert.AlertDialog
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.user.registration.DialogListenerAdapter
import app.util.AndroidUtils
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.AboutAppActivity
import br.com.brirebex.sauver.ui.activity.allow.AllowedesDoctorActivity
import br.com.brirebex.sauver.ui.activity.allow.RequestPermissionsUserActivity
import br.com.brirebex.sauver.ui.view.MenuCellProfileView

class UserProfileActivity : BaseActivity<UserProfileActivity>() {

    lateinit var mcpMyAccount: MenuCellProfileView
    lateinit var mcpAbout: MenuCellProfileView


    override fun initViews() {
        mcpMyAccount = findViewById(R.id.user_profile_cell_my_account)
        mcpAbout = findViewById(R.id.user_profile_cell_about)

        // The terms and privacy cells are wired here in initViews rather than in initListeners.
        // Their URLs come from string resources and are opened through AndroidUtils.openUrl.
        val termsOfUse = findViewById<MenuCellProfileView>(R.id.user_profile_cell_terms_of_use)
        termsOfUse.setOnClickListener {
            val url = getString(R.string.url_terms_of_use)
            AndroidUtils.openUrl(this, url)
        }

        val privacyPolicy = findViewById<MenuCellProfileView>(R.id.user_profile_cell_privacy_policy)
        privacyPolicy.setOnClickListener {
            val url = getString(R.string.url_privacy_policy)
            AndroidUtils.openUrl(this, url)
        }

        val allowesDoctor = findViewById<MenuCellProfileView>(R.id.user_profile_cell_permissions_doctors)
        allowesDoctor.setOnClickListener {
            // The isFinishing check stops a late click from starting a new screen while this one
            // is closing.
            if (!isFinishing) {
                val navigationRunnable = NavigationRunnable(null, this, AllowedesDoctorActivity::class.java, AnimationType.FROM_LEFT_TO_RIGHT, false)
                // Click callbacks already run on the UI thread, and runOnUiThread executes the
                // action at once in that case.
                runOnUiThread(navigationRunnable)
            }
        }

        val requestPermission = findViewById<MenuCellProfileView>(R.id.user_profile_cell_request_permissions)
        requestPermission.setOnClickListener {
            if (!isFinishing) {
                val navigationRunnable = NavigationRunnable(null, this, RequestPermissionsUserActivity::class.java, AnimationType.FROM_LEFT_TO_RIGHT, false)
                runOnUiThread(navigationRunnable)
            }
        }
    }

    override fun initListeners() {
        mcpMyAccount.setOnClickListener {
            val bundle = Bundle()
            // The only extras sent by any cell. CompleteAccountActivity receives "USER_DATA_EDIT"
            // = true, while every other navigation passes a null bundle.
            bundle.putBoolean("USER_DATA_EDIT", true)
            if (!isFinishing) {
                val navigationRunnable = NavigationRunnable(bundle, this, CompleteAccountActivity::class.java, AnimationType.FROM_LEFT_TO_RIGHT, false)
                runOnUiThread(navigationRunnable)
            }
        }

        mcpAbout.setOnClickListener {
            if (!isFinishing) {
                val navigationRunnable = NavigationRunnable(null, this, AboutAppActivity::class.java, AnimationType.FROM_LEFT_TO_RIGHT, false)
                runOnUiThread(navigationRunnable)
            }
        }
    }

    override fun applyTransition() {
        // The branch depends on where FROM_RIGHT_TO_LEFT sits in AnimationType's declaration
        // order. Ordinal 0, or any value above 4, matches no branch and leaves the default
        // transition.
        val type = AnimationType.FROM_RIGHT_TO_LEFT
        val ordinal = type.ordinal
        when (ordinal) {
            1 -> {
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
            2 -> {
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
            3 -> {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            4 -> {
                overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        // The menu is inflated first, then super's result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_profile_logout) {

            // The dialog gets a DialogListenerAdapter callback and its texts before initDialog.
            // initDialog receives the dialog itself as its third argument and must run before
            // dialog.show().
            val mDialog = AlertDialog()
            val dialogTitleStr = this.getString(R.string.dialog_logout_title)
            val dialogContentStr = this.getString(R.string.dialog_logout_content)
            val dialogConfirmTextStr = this.getString(R.string.dialog_logout_confirm)
            val dialogNegativeTextStr = this.getString(R.string.dialog_negative_cancel)

            mDialog.callback = DialogListenerAdapter()
            mDialog.content = dialogContentStr
            mDialog.confirmText = dialogConfirmTextStr
            mDialog.negativeText = dialogNegativeTextStr

            mDialog.initDialog(this, dialogTitleStr, mDialog)
            mDialog.dialog.show()

        }
        // Every item, logout included, still falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item)
    }
}
