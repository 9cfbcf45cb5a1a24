package app.ui.base.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.base.BaseActivity
import app.ui.base.BaseDialogActivity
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
    private lateinit var rootView: View

    abstract fun setupViews()
    abstract fun findViews()
    abstract fun onShown()
    abstract fun onHidden()
    protected open fun releaseResources() {}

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
        } else {
            onHidden()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Replays the current hidden state before findViews runs. onShown and onHidden must
        // therefore not rely on views that findViews looks up.
        onHiddenChanged(isHidden)
        findViews()
        setupViews()
    }

    fun getRootView(): View {
        return rootView
    }

    fun getmActivity(): Activity {
        return activity
    }

    /**
     * Null unless the host is a BaseDialogActivity, so the helpers below do nothing on any other
     * host.
     */
    fun getBaseActivity(): BaseActivity<*>? {
        return if (getmActivity() is BaseDialogActivity) getmActivity() as BaseActivity<*> else null
    }

    fun refreshActivityContent() {
        getBaseActivity()?.refreshContent()
    }

    @Suppress("SameParameterValue")
    fun showMessage(message : String? = getmActivity().getString(R.string.dialog_text_app_waiting_message)) {
        getBaseActivity()?.let { baseActivity ->
            synchronized(baseActivity) {
                baseActivity.runOnUiThread(ShowProgressDialogTask(baseActivity, message))
            }
        }

    }

    @Suppress("SameParameterValue")
    fun setActivityLoading(isLoading : Boolean) {
        getBaseActivity()?.toggleKeyboard(isLoading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is destroyed. rootView still points at the old view until the next
        // onViewCreated.
        releaseResources()
    }
}
