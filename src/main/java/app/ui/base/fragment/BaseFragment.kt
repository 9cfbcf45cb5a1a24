package app.ui.base.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.base.BaseActivity
import app.ui.base.ShowProgressDialogTask
import br.com.brirebex.sauver.R

/**
 * Base for fragments that need their host activity and root view. On each new view, the current
 * shown/hidden callback runs first, then findViews, then setupViews.
 */
abstract class BaseFragment<T : BaseFragment<T>> : Fragment() {
    /**
     * Assigned only when the attached context is an Activity. getmActivity throws if it is read
     * before that.
     */
    private lateinit var activity: Activity
    private lateinit var root: View

    @get:JvmName("requireRootView")
    val rootView: View
        get() = root

    /** The host activity; the same as getmActivity(). */
    val hostActivity: Activity
        get() = activity

    /** The host as a BaseActivity, or null; the same as getBaseActivity(). */
    @get:JvmName("baseActivityOrNull")
    val baseActivity: BaseActivity<*>?
        get() = getBaseActivity()

    // Hooks, called in onViewCreated in this order: findViews, bindViews, setupViews,
    // setUpViews, setupListeners, bindListeners. Each time the fragment is shown: onShown, then
    // setUpToolbar (by default configureToolbar and updateTitle) and setUpAppBar. In
    // onDestroyView: releaseResources, clearListeners, releaseViews, onDataCleared.
    open fun setupViews() {}
    open fun findViews() {}
    open fun onShown() {}
    open fun onHidden() {}
    protected open fun releaseResources() {}
    open fun bindViews() {}
    open fun setUpViews() {}
    open fun setupListeners() {}
    open fun bindListeners() {}
    open fun setUpToolbar() {
        configureToolbar()
        updateTitle()
    }
    open fun configureToolbar() {}
    open fun updateTitle() {}
    open fun setUpAppBar() {}
    open fun clearListeners() {}
    open fun releaseViews() {}
    open fun onDataCleared() {}
    // Before the views are looked up (onPrepare, onBeforeLoaded), when the waiting dialog is
    // shown (onLoadStarted, onLoadingStart) and hidden (onLoadFinished, onLoadingEnd), and when
    // the view goes (onFinish).
    open fun onPrepare() {}
    open fun onBeforeLoaded() {}
    open fun onLoadStarted() {}
    open fun onLoadingStart() {}
    open fun onLoadFinished() {}
    open fun onLoadingEnd() {}
    open fun onFinish() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            onShown()
            setUpToolbar()
            setUpAppBar()
        } else {
            onHidden()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view
        // Replays the current hidden state before findViews runs. onShown and onHidden must
        // therefore not rely on views that findViews looks up.
        onHiddenChanged(isHidden)
        onPrepare()
        onBeforeLoaded()
        findViews()
        bindViews()
        setupViews()
        setUpViews()
        setupListeners()
        bindListeners()
    }

    fun getRootView(): View {
        return root
    }

    fun hostActivity(): Activity = activity

    fun baseActivity(): BaseActivity<*>? = getBaseActivity()

    fun getmActivity(): Activity {
        return activity
    }

    /**
     * Null unless the host is a BaseActivity, so the helpers below do nothing on any other host.
     */
    fun getBaseActivity(): BaseActivity<*>? {
        return getmActivity() as? BaseActivity<*>
    }

    /** Hides the host's waiting dialog (the end of a load). */
    fun refreshActivityContent() {
        getBaseActivity()?.refreshContent()
        onLoadFinished()
        onLoadingEnd()
    }

    fun endCall() = refreshActivityContent()

    fun loadContent() = refreshActivityContent()

    fun hideLoading() = refreshActivityContent()

    /** Shows the host's waiting dialog (the start of a load). */
    fun refresh() = showMessage()

    fun reloadContent() = showMessage()

    fun refreshContent() = showMessage()

    fun showLoading() = showMessage()

    @Suppress("SameParameterValue")
    fun showMessage(message : String? = getmActivity().getString(R.string.dialog_text_app_waiting_message)) {
        getBaseActivity()?.let { baseActivity ->
            synchronized(baseActivity) {
                baseActivity.runOnUiThread(ShowProgressDialogTask(baseActivity, message))
            }
        }
        onLoadStarted()
        onLoadingStart()

    }

    @Suppress("SameParameterValue")
    fun setActivityLoading(isLoading : Boolean) {
        getBaseActivity()?.toggleKeyboard(isLoading)
    }

    fun toggleKeyboard(show: Boolean) = setActivityLoading(show)

    fun hideKeyboard(show: Boolean) = setActivityLoading(show)

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is destroyed. rootView still points at the old view until the next
        // onViewCreated.
        releaseResources()
        clearListeners()
        releaseViews()
        onDataCleared()
        onFinish()
    }
}
