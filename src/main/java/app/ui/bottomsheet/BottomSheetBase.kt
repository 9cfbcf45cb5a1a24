/*
 * Serves as the base for bottom-sheet fragments. It builds the dialog from a shared layout,
 * inflates the subclass layout into its frame and changes a toolbar as the sheet changes state.
 * onCreateDialog creates the dialog, behavior and toolbar. onCreateView then runs findViews,
 * initData and initViews in that order. onStart opens the sheet expanded or collapsed, depending
 * on isFullHeight, and onDestroyView calls onCleanup. An expanded sheet shows the toolbar at
 * action-bar height, a collapsed one hides it at zero height, and a hidden one is dismissed.
 */
package app.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.ui.base.BaseActivity
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BottomSheetBase<T : BottomSheetBase<T>> : BottomSheetDialogFragment() {

    private val widthPx: Int by lazy { resources.displayMetrics.widthPixels }
    /**
     * Screen height in pixels, read once on first use; it also sets the content frame's minimum
     * height.
     */
    val heightPx: Int by lazy { resources.displayMetrics.heightPixels }

    lateinit var bottomSheet: BottomSheetDialog
    lateinit var rootView: View
    private lateinit var frame: FrameLayout

    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    lateinit var toolbar: Toolbar
    lateinit var titleView: TextViewPlus


    abstract fun getLayoutRes(): Int
    abstract fun isFullHeight(): Boolean
    /**
     * The default of -1 equals BottomSheetBehavior.PEEK_HEIGHT_AUTO, which lets the behavior
     * choose the collapsed height.
     */
    open fun getPeekHeight(): Int = -1
    abstract fun initData()
    abstract fun initViews()

    /**
     * Looks up the subclass views in rootView; runs before initData and initViews.
     */
    open fun findViews() {
    }

    /**
     * Runs after the fragment's view is destroyed, so subclasses can release what they hold.
     */
    open fun onCleanup() {
    }

    /**
     * Null when the fragment has no context or its host is not a BaseActivity.
     */
    val baseActivity: BaseActivity<*>?
        get() = context as? BaseActivity<*>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheet = BottomSheetDialog(requireContext(), theme)
        rootView = View.inflate(requireContext(), R.layout.bottom_sheet_base, null)
        bottomSheet.setContentView(rootView)

        // The behavior belongs to the container that BottomSheetDialog wraps around the content,
        // not to rootView itself.
        bottomSheetBehavior = BottomSheetBehavior.from(rootView.parent as View)
        bottomSheetBehavior.setPeekHeight(getPeekHeight())
        // Because the sheet is not hideable, dragging down stops at the collapsed state instead of
        // reaching STATE_HIDDEN.
        bottomSheetBehavior.isHideable = false

        frame = rootView.findViewById(R.id.bottom_sheet_base_frame)
        // Gives the content frame at least the full screen height, so an expanded sheet fills the
        // screen even when its content is short.
        frame.minimumHeight = heightPx

        val layoutInflater = LayoutInflater.from(requireContext())
        layoutInflater.inflate(getLayoutRes(), frame)
        // toolbar and titleView are assigned only inside this block, so later calls on them depend
        // on a context being present here.
        context?.let { context ->
            toolbar = rootView.findViewById(R.id.bottom_sheet_base_toolbar)
            toolbar.background = ContextCompat.getDrawable(context, R.drawable.android_144_navbar_light)
            titleView = toolbar.findViewById(R.id.toolbar_simple_title)
            this.context?.let { toolbar.navigationIcon = ContextCompat.getDrawable(it, R.drawable.ic_arrow_down) }
            toolbar.setNavigationOnClickListener(ToolbarBackListener(this))
        }

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Collapsing shrinks the toolbar to zero height and removes it from the
                    // layout.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        with(toolbar) {
                            with(layoutParams) {
                                height = 0
                                layoutParams = this
                            }
                            visibility = View.GONE
                        }
                        // Untagged sheets are closed once they collapse
                        if (tag == null) dismiss()
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        toolbar.visibility = View.VISIBLE
                        with(toolbar) {
                            with(layoutParams) {
                                height = this@BottomSheetBase.context?.run {
                                    // Reads the theme's actionBarSize in pixels and recycles the
                                    // TypedArray afterwards; 0 is used when the attribute or the
                                    // context is missing.
                                    val styledAttributes = theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
                                    val size = styledAttributes.getDimension(0, 0f).toInt()
                                    styledAttributes.recycle()
                                    size
                                } ?: 0
                                layoutParams = this
                            }
                        }
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        dismiss()
                    }
                }
            }
        })

        return bottomSheet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment runs onCreateDialog before onCreateView, so rootView already holds the
        // inflated layouts when these hooks look up views.
        findViews()
        initData()
        initViews()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Sets the starting state each time the fragment starts; the state callback then shows or
        // hides the toolbar to match.
        if (isFullHeight()) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            toolbar.visibility = View.GONE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onCleanup()
    }
}
