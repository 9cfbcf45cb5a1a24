/*
 * Runs one telemedicine video call screen: it reads the talk, event and caller flag from the
 * launching intent, then either waits for the remote offer or starts the call after checking media
 * permissions. TelemedicineView reports call progress back through the CallControlListener methods
 * here. Each of these callbacks turns a state into a dialog or a sound. Dialog state is shared
 * through currentDialog and previousDialog: the first result dialog passed to setDialog closes any
 * pending end confirmation and arms a 10 s delayed TelemedicineStopHandler. While currentDialog is
 * set, every guarded callback returns early.
 */
package br.com.brirebex.sauver.ui.activity.telemedicine

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.photo.PlayerCompletionListener
import app.photo.PlayerPreparedListener
import app.ui.base.BaseActivity
import app.telemedicine.oncall.TelemedicineStopHandler
import app.telemedicine.oncall.TelemedicineTalkListener
import app.dialog.alert.AlertDialog
import app.dialog.alert.SimpleAlertDialog
import app.dialog.base.BaseDialog
import app.telemedicine.callback.control.CallControlListener
import app.presenter.CallEndHandler
import app.util.AndroidUtils
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.TelemedicineView
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.text.helpers.TextHelper
import java.io.IOException

/**
 * finishWithAnimation is overridden to route back navigation into the end-of-call confirmation,
 * while exitCall(false) closes the screen through the base implementation.
 */
class TelemedicineOnCallActivityTelemedicine : BaseActivity<TelemedicineOnCallActivityTelemedicine>(), CallControlListener {
    //region FIELDS
    private lateinit var telemedicineView: TelemedicineView
    /**
     * Loaded from the preference manager in onCreate; when none is stored the screen closes before
     * any layout is inflated.
     */
    private lateinit var user: User
    /**
     * Parsed from the CHAT_TALK extra; startCall is only reached through connect when this is
     * non-null.
     */
    private var chatTalk: ChatTalk? = null
    var telemedicineEvent: TelemedicineEvent? = null
    /**
     * True on the side that sends the offer; it becomes the view's isCaller flag and decides
     * whether connect waits for a remote SDP.
     */
    private var isOffer: Boolean = false
    /**
     * Makes telemedicineTakeOutCredit run at most once per activity, even if onCallReady fires
     * repeatedly.
     */
    private var hasTakenOutCredit: Boolean = false
    /**
     * Holds the end-confirmation dialog from onConfirmEnd so the first result dialog can dismiss
     * it.
     */
    private var previousDialog: BaseDialog<*>? = null
    /**
     * The first result dialog shown; once set, later callbacks that check it show nothing else.
     */
    var currentDialog: BaseDialog<*>? = null
    //endregion

    //region SETTERS
    // The first closing dialog dismisses the end confirmation and schedules the call to stop
    fun setDialog(value: BaseDialog<*>) {
        if (currentDialog == null) {
            previousDialog?.dismissDialog()
            previousDialog = null

            // Only the first call arms the 10000 ms handler, because currentDialog is no longer
            // null afterwards; later calls only replace the reference.
            AndroidUtils.runDelayed(TelemedicineStopHandler(this), 10000L)
        }

        currentDialog = value
    }
    //endregion

    override fun bindViews() {
        telemedicineView = findViewById(R.id.telemedicine_on_call_telemedicine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.apply {
            getString("CHAT_TALK")?.also {
                // The cast throws if parseJson yields null or another type, so malformed extras
                // fail here rather than later.
                chatTalk = TextHelper.parseJson(it, ChatTalk::class.java) as ChatTalk
            }

            getString("TELEMEDICINE_EVENT")?.also {
                telemedicineEvent = TextHelper.parseJson(it, TelemedicineEvent::class.java) as TelemedicineEvent
            }

            // Defaults to false, so a missing flag makes this side the answering one.
            isOffer = getBoolean("TELEMEDICINE_IS_OFFER", false)
        }

        user = getPreferenceManager(PreferenceManager.getInstance()).user ?: return exitCall(false)

        // A ChatTalk extra is required. Without it the layout is never inflated and the screen
        // closes. With it, the call starts once the layout is up.
        chatTalk?.also {
            setContentView(R.layout.activity_telemedicine_on_call)
            showOverLockScreen()
            connect()
        } ?: return exitCall(false)
    }

    fun exitCall(force: Boolean) {
        if (!force) {
            // Calls the base class directly because this class's own finishWithAnimation calls
            // exitCall(true); going through it would loop.
            super.finishWithAnimation()
        } else {
            // With force, closing is deferred to the controller's end confirmation, which
            // startCall sets to this activity. CallEndHandler receives the user's answer.
            telemedicineView.controlListener?.onConfirmEnd(CallEndHandler(telemedicineView))
        }
    }

    fun connect() {
        setLoading(false)

        chatTalk?.also {
            // The answering side with no remote SDP yet must fetch the talk first.
            // TelemedicineTalkListener gets the result while a waiting dialog is shown.
            if (it.webRTCOffer?.sdp == null && !isOffer) {
                showWaitingDialog()
                it.get(TelemedicineTalkListener(this))
            } else {
                startCall(it)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Read through telemedicineView, so this assumes bindViews has already run.
        val view = telemedicineView

        when (requestCode) {
            // Request code used by startCall
            13 -> {
                // GRANTED is 0 and DENIED is -1, so the filter counts grants. For example, 2
                // permissions with results [0, -1] give 1 < 2, and the call finishes with the
                // permission dialog. Empty arrays, as on a cancelled request, also take the finish
                // branch.
                if (grantResults.isNotEmpty() && permissions.isNotEmpty()
                        && grantResults.filter { it >= 0 }.size >= permissions.size) {
                    view.startCall()
                    view.controlListener?.onCallWaiting()
                } else {
                    view.controlListener?.onCallFinished()
                }
            }
        }
    }

    override fun applyTransitionAnimation() {
        // The subject is a fixed constant, so only the right-to-left slide is ever applied.
        when(AnimationType.FROM_RIGHT_TO_LEFT) {
            AnimationType.FROM_RIGHT_TO_LEFT -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            AnimationType.FROM_LEFT_TO_RIGHT -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            AnimationType.FADE_IN_FADE_OUT -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            AnimationType.FADE_TOP_TO_BOTTOM -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            AnimationType.NONE -> Unit
        }
    }

    fun startCall(chatTalk: ChatTalk) {
        // A missing event is replaced by a default-constructed one, so the view always gets a
        // non-null event.
        val event = telemedicineEvent ?: TelemedicineEvent()

        telemedicineView.also {
            it.chatTalk = chatTalk
            // Because fragment is cleared just above, the permission request below always goes
            // through ActivityCompat, and the result comes back to onRequestPermissionsResult.
            it.fragment = null
            it.isCaller = isOffer
            it.controlListener = this
            it.telemedicineEvent = event
            it.started = true

            var hasPermission = true
            // Stops at the first permission not granted; any single missing permission triggers a
            // request for the whole list.
            for (permission in TelemedicineView.permissions) {
                if (ContextCompat.checkSelfPermission(telemedicineView.context as Activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                    break
                }
            }

            if (hasPermission) {
                it.controlListener?.onCallWaiting()
                it.startCall()
            } else {
                if (telemedicineView.fragment != null)
                    // Request code 13 must match the case handled in onRequestPermissionsResult.
                    telemedicineView.fragment?.requestPermissions(TelemedicineView.permissions, 13)
                else
                    ActivityCompat.requestPermissions(telemedicineView.context as Activity, TelemedicineView.permissions, 13)
            }
        }
    }

    override fun onUiError(uiException: UIErrorException?) {
        if (currentDialog != null) return

        if (uiException != null) {
            // The dialog's listener closes the screen when the user answers. A null exception
            // skips the dialog and closes at once.
            setDialog(showUiError(uiException, SimpleAlertDialog.SimpleAlertListener {
                exitCall(false)
            }))
        } else {
            exitCall(false)
        }
    }

    override fun onError(exception: Exception) {
        if (currentDialog != null) return

        // Passing the dialog to setDialog blocks later error or state dialogs and arms the delayed
        // stop.
        setDialog(showError(exception))
    }

    override fun onCallReady() {
        if (currentDialog != null) return

        // Only the caller side is charged a credit, and only on the first ready callback.
        if (isOffer && !hasTakenOutCredit) {
            hasTakenOutCredit = true
            user.telemedicineTakeOutCredit()
        }

        // Callbacks may arrive off the main thread, so dialog creation is posted to the UI thread.
        runOnUiThread {
            SimpleAlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_finish_title),
                    getString(R.string.telemedicine_on_call_dialog_finish_content),
                    listener = SimpleAlertDialog.SimpleAlertListener {
                        exitCall(false)
                    })

                setDialog(it)
            }
        }
    }

    override fun onCallFinished() {
        runOnUiThread {
            // Not registered through setDialog and not guarded by currentDialog, so this
            // permission dialog can appear over another dialog.
            AlertDialog().also {
                val title = getString(R.string.telemedicine_on_call_dialog_permission_title)
                val content = getString(R.string.telemedicine_on_call_dialog_permission_content)
                val confirmText = getString(R.string.telemedicine_on_call_dialog_permission_confirm)
                val cancelText = getString(R.string.dialog_negative_cancel)

                it.callback = object : AlertDialog.AlertListener {
                    override fun onConfirm() { }

                    // Cancel opens this app's system settings page so permissions can be granted;
                    // any dismissal, confirm or cancel, then closes the screen through
                    // onDismissed.
                    override fun onCancel() {
                        Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", this@TelemedicineOnCallActivityTelemedicine.packageName, null)
                        }.also {
                            startActivity(it)
                        }
                    }

                    override fun onDismissed(isConfirmed: Boolean) {
                        exitCall(false)
                    }
                }
                it.content = content
                it.confirmText = confirmText
                it.cancelText = cancelText

                it.showDialog(this, title, it)
            }
        }
    }

    override fun onCallStopped() { }

    override fun onConnectionFailed() {
        if (currentDialog != null) return

        runOnUiThread {
            SimpleAlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_failed_title),
                    getString(R.string.telemedicine_on_call_dialog_failed_content),
                    listener = SimpleAlertDialog.SimpleAlertListener {
                    exitCall(false)
                })

                setDialog(it)
            }
        }
    }

    override fun onCallRejected() {
        if (currentDialog != null) return

        runOnUiThread {
            SimpleAlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_canceled_title),
                    getString(R.string.telemedicine_on_call_dialog_canceled_content),
                    listener = SimpleAlertDialog.SimpleAlertListener {
                    exitCall(false)
                })

                setDialog(it)
            }
        }
    }

    override fun onCallTimedOut() {
        if (currentDialog != null) return

        runOnUiThread {
            SimpleAlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_offer_got_no_answer_title),
                    getString(R.string.telemedicine_on_call_dialog_offer_got_no_answer_content),
                    listener = SimpleAlertDialog.SimpleAlertListener {
                    exitCall(false)
                })

                setDialog(it)
            }
        }
    }

    /**
     * Shows the offer-rejected text and closes on dismissal, like the other guarded callbacks.
     */
    override fun onCallStarted() {
        if (currentDialog != null) return

        runOnUiThread {
            SimpleAlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_offer_rejected_title),
                    getString(R.string.telemedicine_on_call_dialog_offer_rejected_content),
                    listener = SimpleAlertDialog.SimpleAlertListener {
                    exitCall(false)
                })

                setDialog(it)
            }
        }
    }

    override fun onCallWaiting() { }

    override fun onCallDismissed() {
        exitCall(false)
    }

    /**
     * Guarded by currentDialog, so once a result dialog is up no end confirmation is shown and the
     * callback is never invoked.
     */
    override fun onConfirmEnd(callback: (isConfirmed: Boolean) -> Unit) {
        if (currentDialog != null) return

        runOnUiThread {
            AlertDialog().also {
                it.create(this,
                    getString(R.string.telemedicine_on_call_dialog_on_back_title),
                    getString(R.string.telemedicine_on_call_dialog_on_back_content),
                    listener = object : AlertDialog.AlertListener {
                        override fun onDismissed(isConfirmed: Boolean) {
                            callback.invoke(isConfirmed)
                        }
                        override fun onConfirm() {}
                        override fun onCancel() {}
                    })

                // Stored as previousDialog rather than currentDialog, so result dialogs are still
                // allowed and the first one dismisses this confirmation.
                previousDialog = it
            }
        }
    }

    @Throws(IOException::class)
    override fun onDisconnected() {
        // Plays the raw disconnect sound once on a fresh player per event.
        resources.openRawResourceFd(R.raw.disconnected)?.also {
            MediaPlayer().apply {
                setOnPreparedListener(PlayerPreparedListener(this))
                setOnCompletionListener(PlayerCompletionListener(this))
                reset()

                // setDataSource takes its own copy of the descriptor, so closing it on the next
                // line leaves playback intact.
                setDataSource(it.fileDescriptor, it.startOffset, it.declaredLength)
                it.close()

                // prepareAsync returns at once; the prepared and completion listeners built around
                // this player receive its callbacks.
                prepareAsync()
                isLooping = false
            }
        }
    }

    @Throws(IOException::class)
    override fun onReconnected() {
        // Same sequence as onDisconnected, using the join sound for a restored connection.
        resources.openRawResourceFd(R.raw.join)?.also {
            MediaPlayer().apply {
                setOnPreparedListener(PlayerPreparedListener(this))
                setOnCompletionListener(PlayerCompletionListener(this))
                reset()

                setDataSource(it.fileDescriptor, it.startOffset, it.declaredLength)
                it.close()

                prepareAsync()
                isLooping = false
            }
        }
    }

    override fun finishWithAnimation() {
        // Back and finish requests ask for end confirmation instead of closing directly.
        exitCall(true)
    }

    fun onOfferReceived(chatTalk: ChatTalk) {}

    override fun onOfferRegistered() {
        // Registration of the offer ends the progress indicator; onLocalDescriptionSet then shows
        // the waiting dialog while the other side answers.
        hideProgress()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }
}
