/*
 * Sends a password-reset email for an address the user types. The input is validated first and a
 * waiting dialog is shown. Firebase Auth's sendPasswordResetEmail result then goes to a
 * UserNotFoundListener that wraps a RecoverPasswordCallback for this activity. Leaving the screen
 * returns to LoginActivity.
 */
package br.com.brirebex.sauver.ui.activity.user.login

import android.os.Bundle
import android.widget.LinearLayout
import app.ui.base.BaseActivity
import app.doctor.permission.UserNotFoundListener
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import login.callbacks.RecoverPasswordCallback

class RecoverPasswordActivity : BaseActivity<RecoverPasswordActivity>() {

    lateinit var rootLayout: LinearLayout
    lateinit var emailEditText: EditTextEasyView
    lateinit var recoverButton: ButtonApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        finishOnBack = false

        setContentView(R.layout.activity_recover_password)

        setTitleText(getString(R.string.recover_password_title))

        rootLayout.requestFocus()
    }

    /**
     * Leaving this screen always opens LoginActivity, unless the activity is already finishing.
     */
    override fun finishWithAnimation() {
        if (!isFinishing) {
            runOnUiThread(
                NavigationRunnable(
                    null,
                    this,
                    LoginActivity::class.java,
                    null,
                    true
                )
            )
        }
    }

    override fun initViews() {
        rootLayout = findViewById(R.id.recover_password_root)
        emailEditText = findViewById(R.id.recover_password_email)
        recoverButton = findViewById(R.id.recover_password_recover)
    }

    override fun initListeners() {
        recoverButton.setOnClickListener {
            sendPasswordReset()
        }

        emailEditText.setOnEditorActionListener { _, _, _ ->
            sendPasswordReset()

            // Returning false lets the keyboard action keep its default handling after the reset
            // request.
            false
        }
    }

    fun sendPasswordReset() {
        // Invalid input stops here, before the waiting dialog appears.
        if (!EditTextEasyView.validateFields(rootLayout)) {
            return
        }

        showWaitingDialog()

        // Inside run, this is the typed email string, which is what gets passed to
        // sendPasswordResetEmail.
        emailEditText.getTextToString().run {
            val callback = RecoverPasswordCallback(this@RecoverPasswordActivity)

            Application.getInstance().getAuth().sendPasswordResetEmail(this)
                .addOnCompleteListener(UserNotFoundListener(callback))
        }
    }
}
