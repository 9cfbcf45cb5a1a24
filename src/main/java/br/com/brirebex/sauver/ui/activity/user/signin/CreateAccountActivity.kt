/*
 * Builds the account-creation screen with two sign-up modes, email and phone, switched by a tab
 * bar whose listener receives this activity. The email path validates the email form and queries
 * UserPublicMirror.findEmail, with EmailAvailabilityCallback taking the result. The phone path
 * validates the phone form, formats the number and calls PhoneAuthHelper.verifyPhone with
 * CreateAccountPhoneCallback. Each path starts either from its create button or from an editor
 * action on the last field of its form. The companion helpers read the lateinit view fields, so
 * initViews must have assigned them before any listener or helper runs.
 */
package br.com.brirebex.sauver.ui.activity.user.signin

import android.os.Bundle
import android.widget.LinearLayout

import app.util.NavigationRunnable
import app.doctor.permission.PhoneAuthHelper
import app.ui.base.BaseActivity
import signup.callbacks.CreateAccountPhoneCallback
import signup.callbacks.CreateAccountTabListener
import signup.callbacks.EmailAvailabilityCallback

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.UserPublicMirror
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView

import com.google.android.material.tabs.TabLayout

import java.util.Locale

class CreateAccountActivity : BaseActivity<CreateAccountActivity>() {

    lateinit var rootLayout: LinearLayout
    lateinit var tabLayout: TabLayout
    lateinit var emailTypeLayout: LinearLayout
    lateinit var phoneTypeLayout: LinearLayout
    lateinit var emailCreateButton: ButtonApp
    lateinit var phoneCreateButton: ButtonApp
    lateinit var joinButton: ButtonApp
    lateinit var emailField: EditTextEasyView
    lateinit var passwordField: EditTextEasyView
    lateinit var phoneField: EditTextEasyView

    override fun initViews() {
        rootLayout = findViewById(R.id.create_account_root)
        tabLayout = findViewById(R.id.create_account_tab_type)
        emailTypeLayout = findViewById(R.id.create_account_type_email)
        phoneTypeLayout = findViewById(R.id.create_account_type_phone)
        emailCreateButton = findViewById(R.id.create_account_email_create)
        phoneCreateButton = findViewById(R.id.create_account_phone_create)
        joinButton = findViewById(R.id.create_account_join)
        emailField = findViewById(R.id.create_account_email)
        passwordField = findViewById(R.id.create_account_password)
        phoneField = findViewById(R.id.create_account_phone)
    }

    override fun initListeners() {

        tabLayout.apply {
            val emailTab = newTab()
            // Tab labels are upper-cased with the device's default locale; the email tab is added
            // first and the phone tab second, so they sit at positions 0 and 1.
            emailTab.text = getString(R.string.login_type_email).toUpperCase(Locale.getDefault())
            addTab(emailTab)
            val phoneTab = newTab()
            phoneTab.text = getString(R.string.login_type_phone).toUpperCase(Locale.getDefault())
            addTab(phoneTab)
            addOnTabSelectedListener(CreateAccountTabListener(this@CreateAccountActivity))
        }

        emailCreateButton.setOnClickListener {
            checkEmailExists(this)
        }

        phoneCreateButton.setOnClickListener {
            sendPhoneVerification(this)
        }

        joinButton.setOnClickListener {
            // The isFinishing check stops a tap on a screen that is already closing from starting
            // another navigation to LoginActivity.
            if(!isFinishing)
                runOnUiThread(NavigationRunnable(null, this, LoginActivity::class.java, null, true))
        }

        // Any editor action on the password field, such as the keyboard's done key, runs the same
        // email check as the create button; returning false leaves the action unconsumed, so the
        // default keyboard handling still happens.
        passwordField.setOnEditorActionListener { v, actionId, event ->
            checkEmailExists(this)
            false
        }

        // An editor action on the phone field starts phone verification in the same way, and
        // returning false lets the framework's default handling continue.
        phoneField.setOnEditorActionListener { v, actionId, event ->
            sendPhoneVerification(this)
            false
        }
    }


    /**
     * Finishing this screen navigates to GatekeeperActivity instead of only closing it, guarded by
     * isFinishing like the join button.
     */
    override fun finishWithAnimation() {
        if(!isFinishing)
            runOnUiThread(NavigationRunnable(null, this, GatekeeperActivity::class.java, null, true))
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requiresLogin = false
        setContentView(R.layout.activity_create_account)
        setTitleText(getString(R.string.create_account_title))
        // rootLayout is lateinit, so initViews must have assigned it before this line or the
        // access throws; focus is requested on the root layout rather than on one of the fields.
        rootLayout.requestFocus()
    }

    companion object{

        const val FLAGS_NONE = 0

        /**
         * Takes the activity explicitly so the click listener and the editor listener share one
         * path; each call creates a new UserPublicMirror and passes the raw email text to
         * findEmail.
         */
        fun checkEmailExists(activity: CreateAccountActivity) {
            // Nothing happens unless the email layout passes EditTextEasyView.validateFields; the waiting
            // dialog is shown only after that check.
            if(EditTextEasyView.validateFields(activity.emailTypeLayout)){
                activity.showWaitingDialog()
                val firestore = UserPublicMirror()
                val email = activity.emailField.textToString
                firestore.findEmail(
                    email,
                    EmailAvailabilityCallback(activity)
                )
            }
        }

        fun sendPhoneVerification(activity: CreateAccountActivity) {
            // Unlike the email path, no waiting dialog is shown here before verification starts.
            if(EditTextEasyView.validateFields(activity.phoneTypeLayout)){
                // The unmasked phone digits go into the R.string.format_phone pattern, and the
                // same formatted string is passed to verifyPhone and to the callback, so both see
                // an identical number.
                val phone = String.format(activity.getString(R.string.format_phone), activity.phoneField.unMask())

                PhoneAuthHelper.verifyPhone(
                    activity, phone,
                    null,
                    CreateAccountPhoneCallback(activity, phone))
            }
        }
    }
}
