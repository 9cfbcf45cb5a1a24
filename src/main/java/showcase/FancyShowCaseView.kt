package showcase

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.brirebex.sauver.R
import showcase.config.FancyImageView
import showcase.config.FlagStore
import showcase.config.SharedPrefsFlagStore
import showcase.config.ShowCaseProperties
import kotlin.math.hypot

/**
 * An overlay over the activity that dims everything but the focused view and shows the title next
 * to it. Ids shown are kept in the app's preferences.
 */
class FancyShowCaseView(
    private val activity: Activity,
    private val props: ShowCaseProperties
) : FrameLayout(activity) {

    private val flagStore: FlagStore = SharedPrefsFlagStore(activity)

    /**
     * Skips a showcase whose id was shown before; otherwise shows it, once the focused view is
     * laid out.
     */
    fun show() {
        val target = props.focusedView
        if (flagStore.isShown(props.fancyId)) {
            props.dismissListener?.onSkipped(props.fancyId ?: "")
            props.queueListener?.onQueueEnd()
        } else if (target != null && target.cantFocus()) {
            target.waitForLayout { focus() }
        } else {
            focus()
        }
    }

    /** Adds the overlay to the activity's window, with the hole around the focused view. */
    private fun focus() {
        val root = activity.window.decorView as ViewGroup
        if (props.backgroundColor == 0) props.backgroundColor = ContextCompat.getColor(activity, R.color.showcase_background)
        props.focusedView?.view?.let { target ->
            val location = IntArray(2)
            target.getLocationInWindow(location)
            props.centerX = location[0] + target.width / 2
            props.centerY = location[1] + target.height / 2
            props.focusCircleRadius = (hypot(target.width.toDouble(), target.height.toDouble()) / 2 * props.focusCircleRadiusFactor).toInt()
        }
        val image = FancyImageView(activity, props)
        props.fancyImageView = image
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val title = TextView(activity)
        title.text = props.title
        title.gravity = Gravity.CENTER
        title.setTextColor(ContextCompat.getColor(activity, R.color.showcase_title))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val padding = (16 * resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // With the text placed automatically it goes on the side of the hole with more room.
        if (props.autoPosText && props.focusedView != null) {
            if (props.centerY > root.height / 2) {
                params.gravity = Gravity.BOTTOM
                params.bottomMargin = root.height - (props.centerY - props.focusCircleRadius)
            } else {
                params.gravity = Gravity.TOP
                params.topMargin = props.centerY + props.focusCircleRadius
            }
        } else {
            params.gravity = Gravity.CENTER
        }
        addView(title, params)

        isClickable = true
        if (props.closeOnTouch) setOnClickListener { dismiss() }
        root.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        props.fancyId?.let { flagStore.markShown(it) }
    }

    private fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        props.dismissListener?.onDismissed(props.fancyId ?: "")
        props.queueListener?.onQueueEnd()
    }
}
