/*
 * Offers three ways in: Google sign-in, login by email or phone, and account creation, each button
 * wired to a GatekeeperClickListener with its own action code. For Google, the click listener
 * starts the sign-in intent with request code 1002. onActivityResult here then passes the returned
 * account to the GoogleSignInHelper created in initListeners, or reports errors to the listener
 * set on that helper.
 */
package br.com.brirebex.sauver.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.photo.GoogleSignInHelper
import app.ui.base.BaseActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.shobhitpuri.custombuttons.GoogleSignInButton

/**
 * Gatekeeper
 */
class GatekeeperActivity: BaseActivity<GatekeeperActivity>() {


    lateinit var googleButton: GoogleSignInButton
    lateinit var loginButton: ButtonApp
    lateinit var createAccountButton: ButtonApp


    /**
     * Stays null until initListeners runs, and while it is null both the Google click and the
     * result handling do nothing.
     */
    var signInHelper: GoogleSignInHelper? = null


    /*
     * Created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gatekeeper)
        finishOnBack = false
        setHomeUpEnabled(false)

        setTitleText(getString(R.string.gatekeeper_title))

    }


    /*
     * Init views
     */
    override fun initViews() {
        googleButton = findViewById(R.id.gatekeeper_login_google)
        loginButton = findViewById(R.id.gatekeeper_login_email_or_phone)
        createAccountButton = findViewById(R.id.gatekeeper_create_account)
    }


    /*
     * Init listeners
     */
    override fun initListeners() {
        signInHelper = GoogleSignInHelper(this)

        googleButton.setOnClickListener(GatekeeperClickListener(0, this))
        loginButton.setOnClickListener(GatekeeperClickListener(1, this))
        createAccountButton.setOnClickListener(GatekeeperClickListener(2, this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        signInHelper?.let { helper ->

            if (requestCode == 1002) {
                // Read the sign-in result from the returned intent
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)

                // Success needs both a successful task and RESULT_OK; a successful task with any
                // other result code is ignored.
                if (task.isSuccessful && resultCode == Activity.RESULT_OK) {
                    try {
                        // A null account is turned into an exception so it takes the same error
                        // path as an ApiException.
                        val account = task.getResult(ApiException::class.java) ?: throw Exception()
                        helper.signIn(account)
                    }

                    catch (e: Exception) {
                        helper.listener?.onError(e)
                    }
                }

                else if (!task.isSuccessful && resultCode != Activity.RESULT_CANCELED) {
                    // An unsuccessful task is reported only when the result is not
                    // RESULT_CANCELED, so backing out of the chooser raises no error.
                    helper.listener?.onError(task.exception)
                }

            }
        }

    }
}
