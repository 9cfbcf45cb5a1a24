/*
 * Opens the user profile screen when the head view is clicked. The navigation runs on the UI
 * thread of the view's activity and carries no extras.
 */
package app.ui.user.head

import android.app.Activity
import android.view.View
import app.util.NavigationRunnable
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.ui.activity.user.UserProfileActivity
import br.com.brirebex.sauver.ui.view.user.UserHeadBlueView

class UserHeadBlueClickListener(val userHeadView: UserHeadBlueView) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The view's context must be an Activity. A finishing activity is left alone, so a click
        // during teardown does nothing.
        val activity = userHeadView.context as Activity
        if (!activity.isFinishing) {
            activity.runOnUiThread(
                NavigationRunnable(
                    null,
                    activity,
                    UserProfileActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT,
                    false
                )
            )
        }
    }
}
