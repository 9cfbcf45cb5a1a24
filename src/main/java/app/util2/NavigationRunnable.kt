package app.util2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R

/**
 * Launches targetClass from activity, then applies the chosen transition and optionally finishes
 * the activity.
 */
class NavigationRunnable(
    private val extras: Bundle?,
    private val activity: Activity,
    private val targetClass: Class<*>,
    private val transition: AnimationType?,
    private val finishAfter: Boolean
) : Runnable {

    override fun run() {

        if (extras != null) {

            activity.startActivity(Intent(activity, targetClass).putExtras(extras))

        } else {

            activity.startActivity(Intent(activity, targetClass))

        }

        // overridePendingTransition must come right after startActivity to apply to this launch.
        // With a null transition, the system default animation is used.
        transition?.also { animation ->

            when (animation) {

                AnimationType.FORWARD -> activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                AnimationType.BACK -> activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                AnimationType.MODAL -> activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
                AnimationType.FADE -> activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                else -> {}

            }

        }

        // Finishing last means the launch and its animation override have already been requested.
        if (finishAfter) activity.finish()

    }

}
