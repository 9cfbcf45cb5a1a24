/*
 * Runs the login screen, which has an email tab and a phone tab. initViews binds the lateinit
 * views, and initListeners attaches ClickListener and EditorActionListener to them; those
 * listeners call back into the static companion methods. Email sign-in starts an asynchronous auth
 * request whose result goes to LoginAuthCallback, and phone sign-in goes through PhoneAuthHelper
 * with LoginPhoneCallback. handleUserLoaded stores the loaded user and then opens the next screen.
 */
package br.com.brirebex.sauver.ui.activity.user.login

import app.doctor.permission.AuthUserCompleteListener
import app.doctor.permission.PhoneAuthHelper
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.ui.base.BaseActivity
import app.util.NavigationRunnable
import login.callbacks.LoginAuthCallback
import login.callbacks.LoginPhoneCallback
import login.callbacks.LoginTabListener

import android.os.Bundle
import android.widget.LinearLayout

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView

import com.google.android.material.tabs.TabLayout

import java.util.Locale

class LoginActivity : BaseActivity<LoginActivity>() {

    /*
    * VIEWS
    * */
    lateinit var rootLayout: LinearLayout
    /**
     * Each view is lateinit, so reading it before initViews assigns it throws
     * UninitializedPropertyAccessException. For that reason initViews must run before
     * initListeners.
     */
    lateinit var tabType: TabLayout
    lateinit var emailLayout: LinearLayout
    lateinit var phoneLayout: LinearLayout
    lateinit var emailJoinButton: ButtonApp
    lateinit var phoneJoinButton: ButtonApp
    lateinit var recoverPasswordButton: ButtonApp
    lateinit var createAccountButton: ButtonApp
    lateinit var emailField: EditTextEasyView
    lateinit var passwordField: EditTextEasyView
    lateinit var phoneField: EditTextEasyView
    /*
    * */

    override fun initListeners() {

        tabType.run {
            // Tabs are appended in order, so email is at position 0 and phone at position 1; the
            // labels are upper-cased with the device's default locale.
            addTab(newTab().also {
                it.text = getString(R.string.login_type_email).toUpperCase(Locale.getDefault())
            })
            addTab(newTab().also {
                it.text = getString(R.string.login_type_phone).toUpperCase(Locale.getDefault())
            })
            // Inside run, this refers to the TabLayout, so the activity has to be named with
            // this@LoginActivity.
            addOnTabSelectedListener(LoginTabListener(this@LoginActivity))
        }

        // These ids must match the branches in ClickListener: 0 is email join, 1 is phone join, 2
        // is recover password and 3 is create account.
        emailJoinButton.setOnClickListener(ClickListener(0, this))

        phoneJoinButton.setOnClickListener(ClickListener(1, this))

        recoverPasswordButton.setOnClickListener(ClickListener(2, this))

        createAccountButton.setOnClickListener(ClickListener(3, this))

        // With EditorActionListener, the password field's keyboard action signs in by email and
        // the phone field's action confirms the number, just as the join buttons do.
        passwordField.setOnEditorActionListener(EditorActionListener(0, this@LoginActivity))
        phoneField.setOnEditorActionListener(EditorActionListener(1, this))
    }

    override fun initViews() {
        rootLayout = findViewById(R.id.login_root)
        tabType = findViewById(R.id.login_tab_type)
        emailLayout = findViewById(R.id.login_type_email)
        phoneLayout = findViewById(R.id.login_type_phone)
        emailJoinButton = findViewById(R.id.login_email_join)
        phoneJoinButton = findViewById(R.id.login_phone_join)
        recoverPasswordButton = findViewById(R.id.login_email_recover_password)
        createAccountButton = findViewById(R.id.login_create_account)
        emailField = findViewById(R.id.login_email)
        passwordField = findViewById(R.id.login_password)
        phoneField = findViewById(R.id.login_phone)
    }

    /**
     * Leaving this screen opens GatekeeperActivity instead of simply closing, and only while the
     * activity is not already finishing.
     */
    override fun finishWithAnimation() {
        if (!isFinishing) {
            runOnUiThread(NavigationRunnable(null, this, GatekeeperActivity::class.java, null, true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // This is assigned after super.onCreate, so it replaces any value set during that call.
        finishOnBack = false
        setContentView(R.layout.activity_login)

        setTitleText(getString(R.string.login_title))

        // rootLayout must already be bound by initViews here, or the lateinit read throws.
        rootLayout.requestFocus()

    }

    companion object Transform {

        @JvmStatic
        fun signInWithEmail(activity: LoginActivity) {

            // Only when EditTextEasyView.validateFields accepts emailLayout are the dialog shown and the
            // sign-in started. Otherwise nothing happens.
            if (EditTextEasyView.validateFields(activity.emailLayout)) {

                // The waiting dialog is shown before the request starts, because the result only
                // arrives later through the completion listener.
                activity.showWaitingDialog()

                val email = activity.emailField.getTextToString()
                val password = activity.passwordField.getTextToString()

                val authCallback = LoginAuthCallback(activity)

                // This call returns without waiting, and the outcome is delivered to a
                // LoginAuthCallback built for this activity.
                Application.instance.auth
                        .signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(AuthUserCompleteListener(authCallback))

            }

        }

        @JvmStatic
        fun confirmPhoneNumber(activity: LoginActivity) {

            if (EditTextEasyView.validateFields(activity.phoneLayout)) {
                // The digits of phoneField are inserted into format_phone. The same formatted
                // string goes to both the helper and LoginPhoneCallback.
                val phoneNumber = String.format(
                        activity.getString(R.string.format_phone),
                        activity.phoneField.unMask()
                )
                // Unlike the email path, no waiting dialog is shown before verification starts.
                PhoneAuthHelper.verifyPhone(
                        activity,
                        phoneNumber,
                        null,
                        LoginPhoneCallback(activity, phoneNumber)
                )
            }

        }

        @JvmStatic
        fun handleUserLoaded(activity: LoginActivity, user: User) {

            // The user is saved before any navigation check, so it stays stored even when the
            // finishing activity skips navigation.
            PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

            // isDataComplete chooses the target: true opens MainActivity, and false opens
            // CompleteAccountActivity.
            if (user.isDataComplete) {
                if (!activity.isFinishing) {
                    activity.runOnUiThread(
                            NavigationRunnable(
                                    null,
                                    activity,
                                    MainActivity::class.java,
                                    null,
                                    true
                            )
                    )
                }
            } else {
                if (!activity.isFinishing) {
                    activity.runOnUiThread(
                            NavigationRunnable(
                                    null,
                                    activity,
                                    CompleteAccountActivity::class.java,
                                    null,
                                    true
                            )
                    )
                }
            }

        }

    }

}
