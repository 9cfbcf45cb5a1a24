/*
 * Shows a blocking screen while the remote config says the app is stopped, either for maintenance
 * or because the installed version is below the minimum. A Config arrives as JSON under the
 * "CONFIG" extra, written by launch with Gson and read back in onCreate. initListeners marks the
 * application stopped, fills the texts and subscribes to config updates; each update either
 * refreshes the texts or, once isStopApp is false, clears the flag and moves to the main or intro
 * screen. onDestroy removes those subscriptions.
 */
package br.com.brirebex.sauver.ui.activity.safety

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.data.callbacks.SingleCallback
import app.text.helpers.TextHelper
import app.ui.base.BaseActivity
import app.util.AndroidUtils
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.ui.activity.IntroActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.InformationView
import com.google.gson.Gson

class StopAppActivity : BaseActivity<StopAppActivity>() {
    /**
     * Starts as an empty Config so onDestroy can still call removeAllListenerRegistrations when no
     * extra arrived and the screen closed early.
     */
    var config: Config = Config()

    /**
     * Interface view component
     */
    lateinit var itvInformationView: InformationView
    lateinit var btnUpdate: ButtonApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recover from bundle
        val value  = intent.extras?.getString("CONFIG")?.let {
            TextHelper.parseJson(
                it, Config::class.java
            ) as Config?
        }
        if (value != null) {
            config = value

            // Load layout
            configCheckEnabled = false
            setContentView(R.layout.activity_stop_app)
            setupLayout(false)
        } else {
            // No config received, close this screen
            finishWithAnimation()
        }
    }

    override fun initViews() {
        itvInformationView = findViewById(R.id.stop_app_information)
        btnUpdate = findViewById(R.id.stop_app_update)
    }

    /**
     * Uses btnUpdate and itvInformationView through showInformation, so the views must already be
     * bound by initViews when this runs.
     */
    override fun initListeners() {
        // Mark the application as stopped
        Application.getInstance().appStopped = true

        // Open the store page to update the application
        btnUpdate.setOnClickListener { AndroidUtils.openUrl(this, "https://play.google.com/store/apps/details?id=br.com.brirebex.sauver") }

        // Show the received values
        showInformation(config)

        // Listen for config updates and leave this screen once the application is no longer stopped
        config.onGet(object : SingleCallback<Config> {
            // Errors are ignored, so the screen keeps its current texts and waits for the next
            // update.
            override fun onError(e: Exception) {}
            override fun onItemLoaded(item: Config?) {
                if (item != null) {
                    // Shadows the field, so showInformation below uses the new values while the
                    // field keeps the object whose listeners onDestroy removes.
                    val config = item as Config?

                    // Application is running again: go back to the main or intro screen
                    if (!config!!.isStopApp) {
                        Application.getInstance().appStopped = false
                        // Logged-in users go to MainActivity and others to IntroActivity; both
                        // branches check isFinishing first so a closing screen starts no
                        // navigation.
                        if (Application.getInstance().isLoggedIn()) {
                            if (!isFinishing) {
                                // runOnUiThread runs the runnable at once if already on the main
                                // thread, otherwise posts it there.
                                runOnUiThread(
                                    NavigationRunnable(
                                        null,
                                        this@StopAppActivity,
                                        MainActivity::class.java,
                                        null,
                                        true
                                    )
                                )
                            }
                        } else if (!isFinishing) {
                            runOnUiThread(
                                NavigationRunnable(
                                    null,
                                    this@StopAppActivity,
                                    IntroActivity::class.java,
                                    null,
                                    true
                                )
                            )
                        }
                    } else {
                        showInformation(config)
                    }
                }
            }
        })
    }

    override fun onConfigLoaded(config: Config) {
        // Nothing to do here
    }

    override fun checkAppState() {
        // Stay here and wait for update
    }

    override fun requiresLogin(): Boolean {
        return false
    }

    override fun requiresConfig(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Stop listening
        config.removeAllListenerRegistrations()

        // Destroy
        super.onDestroy()
    }

    fun showInformation(config: Config) {
        // Maintenance wins over the version check: with maintenance.status true the maintenance
        // message shows and the update button hides even if a minimum-version message is set;
        // otherwise the minVersion message shows with the button visible.
        if (config.maintenance.status) {
            val title = getString(R.string.stop_app_information_maintenance_title)
            val message = config.maintenance.message.value
            itvInformationView.title = title
            itvInformationView.content = message
            itvInformationView.imageResource = R.drawable.img_alert_server_error_graphic_light
            btnUpdate.visibility = View.GONE
        } else {
            val title = getString(R.string.stop_app_information_old_version_title)
            val message = config.minVersion.message.value
            itvInformationView.title = title
            itvInformationView.content = message
            itvInformationView.imageResource = R.drawable.img_alert_server_error_graphic_light
            btnUpdate.visibility = View.VISIBLE
        }
    }

    companion object {
        const val defaultValue = 0

        /**
         * Opens this screen with the given config
         *
         * @param activity
         * @param config
         */
        fun launch(activity: Activity, config: Config) {
            // The key must match the "CONFIG" key read in onCreate, and the Gson output must parse
            // back into Config there.
            val bundle = Bundle()
            bundle.putString(
                "CONFIG",
                Gson().toJson(config)
            )
            // A finishing caller gets no navigation; the bundle built above is then dropped.
            if (activity.isFinishing) return

            activity.runOnUiThread(
                NavigationRunnable(
                    bundle,
                    activity,
                    StopAppActivity::class.java,
                    null,
                    true
                )
            )
        }
    }
}
