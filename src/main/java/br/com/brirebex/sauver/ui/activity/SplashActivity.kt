/*
 * Routes the app at start-up from the stored user and the remote config. initListeners runs
 * checkUserAndConfig, which chains Bolts tasks: EmptyCallable, then ConfigUserTask with the stored
 * user and a Config("android"), then ConfigUserTaskResult, which reports to the callback. onLoaded
 * sends a stop-app config to StopAppActivity. Otherwise an unknown or logged-out user goes to the
 * intro, and a logged-in user is saved and sent to account completion, document image or the main
 * screen. onError sends an exact permission-denied message to the intro and anything else to a
 * retry or exit dialog.
 */
package br.com.brirebex.sauver.ui.activity

import android.os.Bundle
import app.util.ErrorMapper
import app.ui.callback.SplashCallback
import app.ui.base.BaseDialogActivity
import app.dialog.alert.AlertDialog
import app.doctor.permission.ConfigUserCallback
import app.doctor.permission.ConfigUserTask
import app.doctor.permission.ConfigUserTaskResult
import app.photo.EmptyCallable
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import bolts.Task
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.safety.StopAppActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.brirebex.sauver.ui.activity.user.GovernmentDocumentImageActivity

class SplashActivity : BaseDialogActivity<SplashActivity>() {

    override fun initViews() {
    }

    override fun initListeners() {
        checkUserAndConfig()
    }

    fun checkUserAndConfig() {
        val callback =
                object : ConfigUserCallback {

                    override fun onLoaded(user: User, config: Config) {
                        config.let {
                            // The stop flag is checked first, so it wins over any user state.
                            if(it.isStopApp) {
                                StopAppActivity.launch(
                                    activity = this@SplashActivity,
                                    config = it
                                )
                            } else {
                                // A user who was not found, or who was found while nobody is
                                // logged in, both end in openIntro.
                                if (user.wasFound) {
                                    if(!Application.instance.isLoggedIn()) {
                                        openIntro(this@SplashActivity)
                                    } else {
                                        //atualiza informações de configuração do usuário
                                        PreferenceManager.getInstance().getPreferenceManager().saveUser(user)

                                        // Data completeness is checked before the document image,
                                        // so a user missing both goes to CompleteAccountActivity
                                        // first.
                                        if (!user.isDataComplete) { // verificar se devemos solicitar informações do usuário
                                            // Each navigation is skipped once the activity is
                                            // finishing, and delete = true is passed to every one.
                                            if(!isFinishing) {
                                                runOnUiThread(
                                                        NavigationRunnable(
                                                                activity = this@SplashActivity,
                                                                clazz = CompleteAccountActivity::class.java,
                                                                delete = true
                                                        )
                                                )
                                            }
                                        } else if (!user.isDocumentImage){
                                            if(!isFinishing) {
                                                runOnUiThread(
                                                        NavigationRunnable(
                                                                activity = this@SplashActivity,
                                                                clazz = GovernmentDocumentImageActivity::class.java,
                                                                delete = true
                                                        )
                                                )
                                            }
                                        } else {
                                            if(!isFinishing) {
                                                runOnUiThread(
                                                        NavigationRunnable(
                                                                activity = this@SplashActivity,
                                                                clazz = MainActivity::class.java,
                                                                delete = true
                                                        )
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    openIntro(this@SplashActivity)
                                }
                            }
                        }
                    }

                    override fun onError(e: java.lang.Exception?) {
                        // The message must match the whole string exactly, and any other wording
                        // or a null message goes to the error dialog.
                        if(e != null && "PERMISSION_DENIED: Missing or insufficient permissions." == e.message) {
                            openIntro(this@SplashActivity)
                        } else {
                            // A null error is replaced by a plain Exception so ErrorMapper always
                            // gets a non-null value.
                            val error = e ?: Exception()
                            val dialog = AlertDialog()
                            val title = getString(R.string.dialog_error_title_default)
                            val content = ErrorMapper.toUIErrorException(error).content
                            val confirmText = getString(R.string.try_again)
                            val negativeText = getString(R.string.dialog_exit)
                            // SplashCallback holds this activity, so the dialog's buttons can lead
                            // back to onAlertCancelled or onAlertDismissed.
                            dialog.callback = SplashCallback(
                                    activity = this@SplashActivity
                            )
                            dialog.content = content
                            dialog.confirmText = confirmText
                            dialog.negativeText = negativeText
                            dialog.initDialog(this@SplashActivity, title, dialog)
                        }
                    }

                }

        // The same user and config objects are given to both the loading task and the result step.
        val user = PreferenceManager.getInstance().getPreferenceManager().user
        val config = Config("android")
        // Task.call(EmptyCallable) only starts the chain, continueWithTask runs ConfigUserTask
        // after it, and continueWith passes the outcome to ConfigUserTaskResult.
        Task.call(EmptyCallable).continueWithTask(ConfigUserTask(
                config = config,
                user = user
        )).continueWith(ConfigUserTaskResult(
                callback = callback,
                user = user,
                config = config
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // h.j.a.a_2.a(this): an unidentified library call with no visible effect (see README).

        setContentView(R.layout.activity_splash)
    }

    // Try again (the error dialog's confirm button) runs the config and user check once more.
    fun onAlertCancelled() {
        // Each retry builds a new callback and a new task chain.
        checkUserAndConfig()
    }

    companion object {
        // Exit (or any other dismissal of the error dialog) closes the app.
        fun onAlertDismissed(activity: SplashActivity) {
            activity.finish()
        }

        fun openIntro(activity: SplashActivity) {
            // Signing out first means the intro always starts logged out, even for a found user
            // who had no session.
            Application.instance.signOut()

            // If the activity is already finishing, nothing is launched, but the sign-out above
            // still took effect.
            if(!activity.isFinishing) {
                activity.runOnUiThread(
                        NavigationRunnable(
                                activity = activity,
                                clazz = IntroActivity::class.java,
                                delete = true
                        )
                )
            }
        }
    }
}
