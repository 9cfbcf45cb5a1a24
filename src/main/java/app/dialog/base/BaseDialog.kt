/*
 * Builds a MaterialDialog around a shared frame layout. The frame holds a title and a body that
 * each subclass supplies, and the dialog is shown at nearly full width. initDialog drives the
 * whole setup: it creates the builder and the dialog, inflates getLayoutId() into the frame, then
 * calls bindViews before bindContent.
 */
package app.dialog.base

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import com.afollestad.materialdialogs.MaterialDialog

abstract class BaseDialog<T : BaseDialog<T>> {

    lateinit var activity: Activity
    lateinit var builder: MaterialDialog.Builder
    lateinit var dialog: MaterialDialog
        private set
    private lateinit var titleView: TextViewPlus
    private lateinit var inflateLayout: LinearLayout

    abstract fun getLayoutId(): Int

    abstract fun bindViews()
    abstract fun bindContent()

    /**
     * Does nothing once the activity is finishing. The activity must already be set, so call this
     * only after initDialog.
     */
    open fun dismissDialog() {
        if (!activity.isFinishing) {
            dialog.dismiss()
        }
    }

    /**
     * Anchors the window to the bottom edge. With BOTTOM gravity, y = 25 is an upward offset from
     * that edge. Nothing happens if the dialog has no window.
     */
    open fun applyWindowPosition() {
        dialog.window?.let { window ->
            val p = window.attributes
            p.y = 25
            p.gravity = Gravity.BOTTOM
            window.attributes = p
        }
    }

    /**
     * Must run before any other member, because it sets activity and dialog. The callback is
     * wrapped so it fires on every dismissal, including the back key and a touch outside.
     */
    fun initDialog(activity: Activity, title: String, callback: DismissCallback) {
        this.activity = activity
        builder = MaterialDialog.Builder(activity)
            .customView(R.layout.dialog_inflate_layout, false)
            .apply {
                dismissListener(DismissForwarder(callback))
                cancelable(true)
                canceledOnTouchOutside(true)
            }
        dialog = builder.build()
        dialog.setOnKeyListener(KeyDismissListener(this))
        titleView = dialog.findViewById(R.id.dialog_inflate_title) as TextViewPlus
        inflateLayout = dialog.findViewById(R.id.dialog_inflate_layout) as LinearLayout
        dialog.findViewById(R.id.dialog_inflate_body) as LinearLayout
        titleView.text = title
        // The body is inflated with a null parent, so the layout params on the root of the
        // subclass layout are not applied inside the frame.
        inflateLayout.addView(activity.layoutInflater.inflate(getLayoutId(), null))
        // An empty title hides the title row.
        titleView.visibility = if (title != "") android.view.View.VISIBLE else android.view.View.GONE
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_bg)
        // bindViews must come first, because bindContent sets text on the views it looked up.
        bindViews()
        bindContent()
        if (!activity.isFinishing) {
            dialog.window?.attributes?.let {
                it.windowAnimations = R.style.DialogAnimation
                // Width is 96% of the display, truncated: 1080 px gives 1036. With no display
                // metrics, the width becomes 0.
                it.width = (AndroidUtils.getDisplayMetrics(activity)?.widthPixels ?: 0).times(0.96).toInt()
                // The dialog is shown only while the activity is live and the window attributes
                // exist.
                dialog.show()
            }
        }
    }

    interface DismissCallback {
        fun onDismiss()
    }
}
