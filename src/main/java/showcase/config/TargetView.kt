package showcase.config

import android.view.View
import android.view.ViewTreeObserver

/**
 * The view a showcase focuses on. A view that is not laid out yet has no size to focus on.
 */
class TargetView(val view: View) {

    fun cantFocus(): Boolean = view.width == 0 || view.height == 0

    /** Runs onLayout once, after the next layout pass. */
    fun waitForLayout(onLayout: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayout()
            }
        })
    }
}
