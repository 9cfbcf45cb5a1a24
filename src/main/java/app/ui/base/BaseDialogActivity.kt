/*
 * Gives every screen one place for dialogs, setup hooks, keyboard, lock-screen and transition
 * handling. Waiting dialogs are shown by posting ShowProgressDialogTask to the UI thread and
 * closed by hideProgress; both share progressDialog and pendingRequests, so overlapping requests
 * keep one dialog open until the last ends. Error dialogs turn any exception into a
 * UIErrorException before showing a SimpleAlertDialog. setContentView inflates, then runs the
 * overridable hooks.
 */
package app.ui.base

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.dialog.alert.SimpleAlertDialog
import app.dialog.base.BaseDialog
import app.ui.animation.AnimationType
import app.util.ErrorMapper
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog

abstract class BaseDialogActivity<T : BaseDialogActivity<T>> : AppCompatActivity() {

    /**
     * Set by ShowProgressDialogTask and cleared by hideProgress; non-null means a waiting dialog
     * is showing.
     */
    var progressDialog: MaterialDialog? = null
    var contentDialog: MaterialDialog? = null
    var pendingRequests: Int = 0

    fun showError(
        e: Exception? = null,
        callback: SimpleAlertDialog.SimpleAlertListener? = null
    ): BaseDialog<*> {
        return createErrorDialog(e, callback)
    }

    fun showErrorDialog(
        title: String = getString(R.string.dialog_error_title_default),
        content: String = getString(R.string.dialog_error_content_default),
        confirmText: String? = getString(R.string.dialog_confirm_ok),
        callback: SimpleAlertDialog.SimpleAlertListener? = null
    ): BaseDialog<*> {
        return showDialog(title, content, confirmText, callback)
    }

    /**
     * The lock only guards posting the task; the count and the dialog change later on the UI
     * thread.
     */
    fun showWaitingDialog(message: String? = getString(R.string.dialog_text_app_waiting_message)) {
        synchronized(this) {
            runOnUiThread(ShowProgressDialogTask(this, message))
        }
    }

    /**
     * A null exception is replaced by a plain Exception, so it still goes through ErrorMapper and
     * gets a mapped title and content; the default confirm text is kept.
     */
    fun createErrorDialog(e: Exception?, callback: SimpleAlertDialog.SimpleAlertListener?): BaseDialog<*> {
        return if (e != null) {
            val uiException: UIErrorException = if (e !is UIErrorException) {
                ErrorMapper.toUIErrorException(e)
            } else {
                e
            }
            showErrorDialog(uiException.title, uiException.content, callback = callback)
        } else {
            createErrorDialog(Exception(), callback)
        }
    }

    /**
     * runOnUiThread runs the block at once on the UI thread but posts it otherwise, so a caller on
     * another thread may get the dialog back before create has run.
     */
    fun showDialog(
        title: String,
        content: String,
        buttonText: String?,
        callback: SimpleAlertDialog.SimpleAlertListener?
    ): BaseDialog<*> {
        val dialog = SimpleAlertDialog()
        runOnUiThread {
            dialog.create(this, title, content, buttonText ?: getString(R.string.dialog_confirm_ok), callback)
        }
        return dialog
    }

    // Dismisses the progress dialog only once no request is pending anymore
    @Synchronized
    open fun hideProgress() {
        // Example: two showWaitingDialog calls give pendingRequests 2 and one dialog; the first
        // hideProgress drops it to 1 and returns, the second drops it to 0 and dismisses. Called
        // at 0, the count stays 0 and the dialog closes at once.
        if (pendingRequests > 0) pendingRequests--
        if (!isFinishing && progressDialog != null) {
            if (pendingRequests > 0) {
                return
            }
            if (pendingRequests < 0) {
                pendingRequests = 0
            }
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            } finally {
                // Cleared even when dismiss throws, so the next ShowProgressDialogTask builds a
                // new dialog instead of returning early.
                progressDialog = null
            }
        }
    }

    open fun hideContentDialog() {
        if (!isFinishing && contentDialog != null) {
            try {
                contentDialog!!.dismiss()
            } catch (ignored: Exception) {
            } finally {
                contentDialog = null
            }
        }
    }

    @Synchronized
    open fun setProgressValue(progress: Int) {
        // Does nothing without a content dialog, such as before ShowContentDialogTask has run on
        // the UI thread.
        if (isFinishing || contentDialog == null) return
        contentDialog!!.setProgress(progress)
    }

    /**
     * super.setContentView here is AppCompatActivity's, so this class's override and its hooks are
     * skipped; the callback decides what runs after inflation.
     */
    fun setContentViewWithCallback(layoutResId: Int, callback: LayoutInflatedCallback) {
        super.setContentView(layoutResId)
        callback.onInflated()
    }

    fun toggleKeyboard(show: Boolean) {
        val view = findViewById<View>(android.R.id.content)
        if (view == null) return

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        if (show) {
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else {
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showOverLockScreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // API 27 and later use the activity methods; older versions use the matching window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    open fun applyTransition() {
        // The case is chosen by the ordinal of FADE_IN_FADE_OUT: 1 slides from the left, 2 from
        // the right, 3 fades, 4 fades in and slides down; any other ordinal applies no transition.
        when (AnimationType.FADE_IN_FADE_OUT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    open fun finishWithAnimation() {
        // Skipped once destroyed; otherwise default back handling runs and the back transition is
        // applied.
        if (isDestroyed) return
        super.onBackPressed()
        applyBackTransition()
    }

    override fun finish() {
        super.finish()
        applyBackTransition()
    }

    override fun onBackPressed() {
        finishWithAnimation()
    }

    /**
     * Used by plain screens; BaseChatActivity replaces it and runs the hooks itself.
     */
    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)
        initViews()
        initListeners()
    }

    /**
     * The setup hooks, run by setContentView in this order once the layout is inflated: initViews
     * and bindViews look up views, setupViews fills them, initListeners and setUpListeners attach
     * listeners, loadData starts the first load.
     */
    open fun initViews() {
        bindViews()
        setupViews()
    }

    open fun initListeners() {
        setUpListeners()
        loadData()
    }

    open fun bindViews() {}

    open fun setupViews() {}

    open fun setUpListeners() {}

    open fun loadData() {}

    // The names the screens use for the waiting dialog and the transition.
    fun showLoading() = showWaitingDialog()

    fun hideLoading() = hideProgress()

    fun setLoading(loading: Boolean) = if (loading) showWaitingDialog() else hideProgress()

    fun hideWaitingDialog() = hideProgress()

    fun dismissWaitingDialog() = hideProgress()

    fun refreshContent() = hideProgress()

    fun finishActivity() = hideProgress()

    fun showUiError(e: Exception?, callback: SimpleAlertDialog.SimpleAlertListener?): BaseDialog<*> =
        createErrorDialog(e, callback)

    fun prepareCallScreen() = showOverLockScreen()

    fun closeScreen() = finishWithAnimation()

    open fun applyExitTransition() = applyTransition()

    open fun overrideTransition() = applyExitTransition()

    open fun applyTransitionAnimation() = overrideTransition()

    /** The transition that finish and finishWithAnimation apply; each name above ends in applyTransition. */
    open fun applyBackTransition() = applyTransitionAnimation()

    /**
     * Does nothing when the activity is not a BaseDialogActivity.
     */
    companion object {
        fun showError(activity: Activity, e: Exception?) {
            (activity as? BaseDialogActivity<*>)?.showError(e)
        }
    }

    interface LayoutInflatedCallback {
        fun onInflated()
    }
}
