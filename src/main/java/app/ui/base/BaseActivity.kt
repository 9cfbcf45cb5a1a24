/*
 * Wraps each screen's layout in a shared toolbar frame, reacts to three app-wide events, and keeps
 * one remote config listener and chat notification observer alive for screens that are task roots
 * or the main activity. onCreate subscribes to ConfigEvent, and to SyncFlagEvent and ChatTalkEvent
 * when finishOnBack is true. update then sends each event to finishIfEnabled, onConfigLoaded or
 * onCallReceived. The ConfigHolder observers map, keyed by hashCode, works as a count: the first
 * registering screen creates the Config listener, and unregisterSession drops the listener when
 * the map empties. onStart checks login and user data, and publishes a sync flag that closes the
 * subscribed screens.
 */
package app.ui.base

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import app.doctor.permission.PushTokenListener
import app.observers.ChatTalkEvent
import app.observers.ConfigEvent
import app.observers.SyncFlagEvent
import app.photo.ActivityTracker
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.session.ChatNotificationManager
import app.session.ConfigHolder
import app.session.StopAppConfigListener
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineInComingActivity
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.util.Observable
import java.util.Observer

/**
 * T is the concrete screen type handed to BaseDialogActivity; Observer lets the event singletons
 * call update on this screen.
 */
abstract class BaseActivity<T : BaseActivity<T>> : BaseDialogActivity<T>(), Observer {

    /**
     * When false, onCreate skips SyncFlagEvent and ChatTalkEvent, checkAppState does nothing, and
     * a sync flag leaves this screen open; it must be set before onCreate to change the
     * subscriptions.
     */
    var finishOnBack = true
    lateinit var appBar: AppBarLayout
    lateinit var frame: FrameLayout
    lateinit var toolbar: Toolbar
    lateinit var titleActionBar: TextViewPlus
    lateinit var subtitleActionBar: TextViewPlus

    private var subtitleText: String = ""
    private var titleText: String = ""

    /**
     * True from onCreate on a main-task-root screen until unregisterSession, so the shared session
     * state is released once even though finishWithAnimation and onDestroy both call
     * unregisterSession.
     */
    private var registered = false

    /**
     * Renames the generated setter so it does not clash on the JVM with the explicit
     * setBackEnabled below, which has the same signature.
     */
    @set:JvmName("updateBackEnabled")
    var backEnabled = true

    /** backEnabled, under the name CompleteAccountActivity sets it by. */
    var transitionEnabled: Boolean
        get() = backEnabled
        set(value) {
            backEnabled = value
        }

    /** False lets the screen open without a login (see requiresLogin). */
    var requiresLogin = true

    /** False keeps the screen from reacting to config events (see requiresConfig). */
    var configCheckEnabled = true

    open fun requiresLogin(): Boolean = requiresLogin

    open fun requiresConfig(): Boolean = configCheckEnabled

    /**
     * These are not negations of each other: a task-root screen that is not the main activity
     * returns true from both, while a non-root main activity is only "main task root".
     */
    open fun isNotMainTaskRoot() = isTaskRoot && javaClass != Application.getInstance().mainActivityClass
    open fun isMainTaskRoot() = isTaskRoot || javaClass == Application.getInstance().mainActivityClass

    /**
     * Home finishes with animation, then still defers to super for the returned result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithAnimation()
        }

        return super.onOptionsItemSelected(item)
    }

    fun setAppBarLiftTarget(target: Int) {
        appBar.setLiftOnScrollTargetViewId(target)
    }

    open fun finishIfEnabled() {
        if (finishOnBack)
            finish()
    }

    /**
     * The default reaction to a config event, for screens whose requiresConfig is true, is to
     * close; subclasses override it to use the config.
     */
    open fun onConfigLoaded(config: Config) {
        finish()
    }

    /**
     * A root screen other than the main activity, with a login and backEnabled, releases the
     * session and opens the main activity sliding right to left; every other case uses the
     * inherited animation.
     */
    override fun finishWithAnimation() {
        if (isNotMainTaskRoot() && Application.getInstance().isLoggedIn() && backEnabled) {
            unregisterSession()

            if (!isFinishing) {
                runOnUiThread(NavigationRunnable(null, this, Application.getInstance().mainActivityClass, AnimationType.FROM_RIGHT_TO_LEFT, true))
            }
        } else {
            super.finishWithAnimation()
        }
    }

    /**
     * Runs only on a registered main-task-root screen; removing its hashCode from an emptied map
     * also clears config, so the next registering onCreate builds a fresh Config.
     */
    open fun unregisterSession() {
        if (isMainTaskRoot() && registered) {
            registered = false
            val configHolder = ConfigHolder.instance
            if (configHolder.observers.isNotEmpty()) {
                configHolder.observers.remove(hashCode())
                // Stop listening to the remote config once no screen observes it anymore
                if (configHolder.observers.isEmpty()) {
                    configHolder.config?.removeAllListenerRegistrations()
                    configHolder.config = null
                }
            }
            // Same hashCode key that onCreate added for a logged-in screen.
            ChatNotificationManager.instance.removeObserver(hashCode())
        }
    }

    open fun setHomeUpEnabled(upEnabled: Boolean) {
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(upEnabled)
    }

    open fun setTitleVisible(visible: Boolean) {
        titleActionBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setToolbarVisible(visible: Boolean) {
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun openCompleteAccount() {
        if (!isFinishing) {
            runOnUiThread(NavigationRunnable(null, this, CompleteAccountActivity::class.java, null, true))
        }
    }

    /**
     * Returns without effect when logged out, when this is not a main task root, or when
     * ActivityTracker reports no resumed screen; the ChatTalk travels as JSON under "CHAT_TALK".
     */
    open fun openTelemedicineCall(chatTalk: ChatTalk) {
        if (!Application.getInstance().isLoggedIn()) {
            return
        }

        if (isMainTaskRoot()) {
            if (ActivityTracker.isResumed) {
                val bundle = Bundle().apply {
                    putString("CHAT_TALK", Gson().toJson(chatTalk))
                }
                if (!isFinishing) {
                    runOnUiThread(NavigationRunnable(bundle, this, TelemedicineInComingActivity::class.java, null, false))
                }
            }
        }
    }

    /**
     * Subclasses pass their own layout id; it is inflated into the base frame, so the lateinit
     * toolbar fields exist only after onInflated and calling setTitleText earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun setContentView(layoutResID: Int) {
        setContentViewWithCallback(R.layout.activity_base_simple, object : LayoutInflatedCallback {
            override fun onInflated() {
                appBar = findViewById(R.id.base_simple_app_bar)
                frame = findViewById(R.id.base_simple_frame)
                LayoutInflater.from(this@BaseActivity).inflate(layoutResID, frame)
                toolbar = findViewById(R.id.base_simple_toolbar)
                titleActionBar = toolbar.findViewById(R.id.toolbar_simple_title)
                subtitleActionBar = toolbar.findViewById(R.id.toolbar_simple_subtitle)

                // Resolves the theme's themeId string to choose the toolbar background.
                val outValue = TypedValue()
                theme.resolveAttribute(R.attr.themeId, outValue, true)
                if (getString(R.string.theme_id_green) == outValue.string) {
                    toolbar.background = getDrawable(R.drawable.android_144_navbar_light)
                } else {
                    toolbar.background = getDrawable(R.drawable.android_144_navbar_light)
                }

                // The default action bar title is hidden because the custom TextViewPlus title
                // shows it instead.
                setSupportActionBar(toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
                supportActionBar?.setDisplayShowTitleEnabled(false)

                setTitleVisible(true)

                // Called after every view field is bound, so subclasses can use appBar, frame and
                // toolbar here.
                initViews()
                initListeners()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy removes these same observers; deleting one that was never added does
        // nothing, so a later change of finishOnBack leaves none behind.
        ConfigEvent.getInstance().addObserver(this)
        if (finishOnBack) {
            SyncFlagEvent.getInstance().addObserver(this)
            ChatTalkEvent.getInstance().addObserver(this)
        }

        // The first registering screen creates Config("android") and starts its onGet listener;
        // later screens only add their hashCode to the shared map.
        if (isMainTaskRoot()) {
            registered = true
            val configHolder = ConfigHolder.instance
            configHolder.observers[hashCode()] = true
            // Start listening to the remote config for the first observing screen
            if (configHolder.config == null) {
                val config = Config("android")
                configHolder.config = config
                config.onGet(StopAppConfigListener(configHolder))
            }
            // The push token request and the chat observer are set up only if a login exists when
            // the screen is created.
            if (Application.getInstance().isLoggedIn()) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(PushTokenListener.instance)

                ChatNotificationManager.instance.addObserver(hashCode())
            }
        }
    }

    /**
     * All three observers are deleted whatever finishOnBack was, before the session is released.
     */
    override fun onDestroy() {
        ConfigEvent.getInstance().deleteObserver(this)
        SyncFlagEvent.getInstance().deleteObserver(this)
        ChatTalkEvent.getInstance().deleteObserver(this)
        unregisterSession()

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        checkAppState()
    }

    /** Run on each start: with no login or no stored user the screens close; see requiresLogin. */
    open fun checkAppState() {
        // Example: logged in but with no stored user leads to publish(true), and every subscribed
        // screen with finishOnBack finishes; a stored user with incomplete data opens
        // CompleteAccountActivity instead.
        if (finishOnBack && requiresLogin()) {
            if (!Application.getInstance().isLoggedIn()) {
                SyncFlagEvent.getInstance().publish(true)
            } else {
                val user = getPreferenceManager(PreferenceManager.getInstance()).user
                if (user == null) {
                    SyncFlagEvent.getInstance().publish(true)
                } else if (!user.isDataComplete) {
                    openCompleteAccount()
                }
            }
        }
    }

    /**
     * The SyncFlagEvent argument is ignored, so any publish finishes the screen; ConfigEvent
     * reaches onConfigLoaded only with a Config argument and requiresConfig true.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is SyncFlagEvent) {
            finishIfEnabled()
        } else if (o is ConfigEvent && arg is Config && requiresConfig()) {
            onConfigLoaded(arg)
        } else if (o is ChatTalkEvent && arg is ChatTalk) {
            onCallReceived(arg)
        }
    }

    /**
     * An empty title hides the view but leaves its old text in place.
     */
    fun setTitleText(title: String) {
        titleText = title
        if (titleText != "") {
            titleActionBar.text = titleText
            setTitleVisible(true)
        } else {
            setTitleVisible(false)
        }
    }

    /**
     * Same rule as the title: an empty string hides the subtitle and keeps its previous text.
     */
    fun setSubtitleText(text: String) {
        subtitleText = text
        if (subtitleText != "") {
            subtitleActionBar.text = subtitleText
            subtitleActionBar.visibility = View.VISIBLE
        } else {
            subtitleActionBar.visibility = View.GONE
        }

    }

    /** A call reported by ChatTalkEvent; by default it opens the incoming call screen. */
    open fun onCallReceived(chatTalk: ChatTalk?) {
        chatTalk?.let { openTelemedicineCall(it) }
    }

    // The names the screens use for the toolbar members above.
    fun setToolbarTitle(title: String) = setTitleText(title)

    fun setScreenTitle(title: String) = setTitleText(title)

    /** Shows or hides the toolbar title (the tab screens without a title pass false). */
    fun setToolbarProgress(visible: Boolean) = setTitleVisible(visible)

    fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
    }

    fun setAppBarLiftEnabled(enabled: Boolean) {
        appBar.isLiftOnScroll = enabled
    }

    /** The id of the screen's root view, as the screens set it in initViews. */
    var rootViewId: Int = 0

    /**
     * Only stores the id; nothing in this class reads rootViewId.
     */
    fun bindRootView(id: Int) {
        rootViewId = id
    }

    /**
     * Both layout helpers only toggle the toolbar's visibility.
     */
    fun setupLayout(toolbarVisible: Boolean) = setToolbarVisible(toolbarVisible)

    fun setupCallLayout(toolbarVisible: Boolean) = setToolbarVisible(toolbarVisible)
}
