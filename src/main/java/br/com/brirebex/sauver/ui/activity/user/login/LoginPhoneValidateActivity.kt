/*
 * Verifies a phone sign-in code. The phone number, verification id and resend token arrive as
 * intent extras, and the screen exchanges the typed code for a Firebase phone credential and signs
 * in with it. After sign-in the companion function stores the user and opens either the main
 * screen or the account-completion screen. A java.util.Timer running CountdownTask gates the
 * resend button. startResendTimer, resetResendButton and the countdown share resendTimer,
 * resendEnabled and elapsedSeconds. The view fields are lateinit, so initViews must bind them
 * before initListeners or onDestroy touch them.
 */
package br.com.brirebex.sauver.ui.activity.user.login

import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import android.widget.LinearLayout
import app.dialog.alert.SimpleAlertDialog
import app.doctor.permission.PhoneAuthHelper
import app.doctor.permission.PhoneSignInListener
import app.prefs.PreferenceManager
import app.ui.base.BaseActivity
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.firebase.auth.PhoneAuthProvider
import app.preference.access.getPreferenceManager
import login.callbacks.CountdownTask
import login.callbacks.PhoneValidateAuthCallback
import login.callbacks.PhoneValidateCallback
import java.util.Timer

class LoginPhoneValidateActivity : BaseActivity<LoginPhoneValidateActivity>() {

    lateinit var rootLayout: LinearLayout
    lateinit var phoneNumberText: TextViewPlus
    lateinit var confirmButton: ButtonApp
    lateinit var reTryButton: ButtonApp

    lateinit var codeEditText: EditTextEasyView

    /**
     * All three values are required; if any is missing the screen leaves before inflating its
     * layout.
     */
    var userPhone: String? = null
    var verificationId: String? = null
    var resendingToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * A non-null resendTimer means a countdown is running; startResendTimer does nothing until
     * resetResendButton clears it.
     */
    var resendTimer: Timer? = null
    var resendEnabled = false
    var elapsedSeconds = 0

    /**
     * This is set only after the extras check passes. onDestroy then never touches reTryButton
     * when the layout was never inflated.
     */
    var hasValidArgs = false

    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        finishOnBack = false

        intent.extras?.run {
            userPhone = getString("USER_PHONE_VALIDATE")
            verificationId = getString("USER_PHONE_VERIFICATION_ID")
            resendingToken = getParcelable("PHONE_RESENDING_TOKEN")
        }

        // If any extra is missing, the screen goes back to GatekeeperActivity through the
        // overridden finishWithAnimation.
        if (userPhone == null || verificationId == null || resendingToken == null) {
            finishWithAnimation()
            return
        }

        hasValidArgs = true

        setContentView(R.layout.activity_login_phone_validate)

        setTitleText(getString(R.string.login_phone_validate_title))

        rootLayout.requestFocus()
    }

    override fun onDestroy() {
        if (hasValidArgs) {
            // Cancels the Timer so CountdownTask does not keep firing after the activity is gone.
            resetResendButton()
        }

        super.onDestroy()
    }

    /**
     * The isFinishing guard stops navigation from being posted again once the activity is already
     * closing.
     */
    override fun finishWithAnimation() {
        if (!isFinishing) {
            runOnUiThread(
                NavigationRunnable(
                    null,
                    this,
                    GatekeeperActivity::class.java,
                    null,
                    true
                )
            )
        }
    }

    override fun initViews() {
        rootLayout = findViewById(R.id.login_phone_validate_root)
        phoneNumberText = findViewById(R.id.login_phone_validate_phone_number)
        confirmButton = findViewById(R.id.login_phone_validate_confirm)
        reTryButton = findViewById(R.id.login_phone_validate_re_try)
        codeEditText = findViewById(R.id.login_phone_validate_code)
    }

    override fun initListeners() {
        phoneNumberText.text = userPhone

        confirmButton.setOnClickListener {
            verifyCode()
        }

        reTryButton.setOnClickListener {
            userPhone?.run {
                // While resendEnabled is false, the user only sees an explanatory dialog and no
                // new code is requested.
                if (!resendEnabled) {
                    SimpleAlertDialog().create(
                        activity = this@LoginPhoneValidateActivity,
                        title = getString(R.string.login_phone_validate_dialog_time_resend_code_title),
                        content = getString(R.string.login_phone_validate_dialog_time_resend_code_content)
                    )

                    return@setOnClickListener
                }

                // This restarts the countdown only if resendTimer was cleared; otherwise the
                // running countdown continues.
                startResendTimer()

                // Passing the stored resendingToken asks Firebase to resend the code for the same
                // number rather than start a fresh verification.
                PhoneAuthHelper.verifyPhone(
                    activity = this@LoginPhoneValidateActivity,
                    phone = this,
                    userToken = resendingToken,
                    listener = PhoneValidateCallback(this@LoginPhoneValidateActivity)
                )
            }
        }

        codeEditText.setOnEditorActionListener { _, _, _ ->
            verifyCode()

            // Returning false leaves the editor action unconsumed, so the keyboard's default
            // handling still runs.
            false
        }

        // The countdown starts as soon as the screen opens, so the first resend also waits.
        startResendTimer()
    }

    fun startResendTimer() {
        // This guard prevents two Timers from driving CountdownTask at the same time.
        if (resendTimer != null) return

        resendEnabled = false
        elapsedSeconds = 0
        updateResendCountdown()

        resendTimer = Timer()
        // CountdownTask runs every 1000 ms, first after a 1000 ms delay, on the Timer's own
        // thread.
        resendTimer?.schedule(
            CountdownTask(this),
            1000L,
            1000L
        )
    }

    // Shows the time left before the code can be resent
    fun updateResendCountdown() {
        // For example, elapsedSeconds 0 gives (60000 - 0) / 1000 = 60, and 15000 gives 45.
        val countdownTimeSeconds = ((60000L - elapsedSeconds) / 1000)

        // A negative result is shown as 0 rather than as a negative count.
        if (countdownTimeSeconds < 0) {
            reTryButton.text = String.format(getString(R.string.login_phone_validate_re_try), 0.toString())
            return
        }

        reTryButton.text = String.format(
            getString(R.string.login_phone_validate_re_try),
            countdownTimeSeconds.toString()
        )
    }

    // Once a verification step is over, drops what is still pending on the screen's handler; the
    // resend countdown keeps running, so every resend waits for a full countdown.
    fun stopCountdown() {
        handler.removeCallbacksAndMessages(null)
    }

    fun resetResendButton() {
        // Nulling resendTimer after cancel lets startResendTimer create a new one later.
        reTryButton.text = String.format(getString(R.string.login_phone_validate_re_try), 0.toString())

        resendTimer?.run {
            cancel()
            resendTimer = null
        }
    }

    fun verifyCode() {
        // Every validated field under the root layout must pass; otherwise the call returns
        // silently.
        if (!EditTextEasyView.validateFields(findViewById<ViewGroup>(R.id.login_phone_validate_root))) {
            return
        }

        userPhone?.let { phone ->
            verificationId?.run {
                showWaitingDialog()

                val code = codeEditText.getTextToString()

                // The credential combines the verificationId received through the extras with the
                // typed code.
                val phoneAuthCredential = PhoneAuthProvider.getCredential(this, code)
                val callback = PhoneValidateAuthCallback(this@LoginPhoneValidateActivity)

                // Registering the listener with the activity ties it to the activity's lifecycle.
                // PhoneSignInListener gets the phone together with the callback.
                Application.getInstance().getAuth().signInWithCredential(phoneAuthCredential)
                    .addOnCompleteListener(this@LoginPhoneValidateActivity, PhoneSignInListener(callback, phone))
            }
        }
    }

    companion object {

        /**
         * The user is saved before navigation. isDataComplete chooses MainActivity or
         * CompleteAccountActivity, and nothing is opened if the activity is already finishing.
         */
        fun navigateAfterLogin(activity: LoginPhoneValidateActivity, user: User) {
            PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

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
            } else if (!activity.isFinishing) {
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
