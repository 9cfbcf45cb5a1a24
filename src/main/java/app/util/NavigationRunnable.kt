/*
 * Wraps a screen change in a Runnable so it can be posted or run later. All state is fixed at
 * construction, so each run repeats the same launch.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R

/**
 * Launches clazz from activity, then applies the chosen animation and, when delete is true,
 * finishes the activity.
 */
class NavigationRunnable(
    private val bundle: Bundle? = null,
    private val activity: Activity,
    private val clazz: Class<*>,
    private val animation: AnimationType? = null,
    private val delete: Boolean = false
) : Runnable {

    override fun run() {

        // When a bundle is given, its extras are copied onto the intent; otherwise the target
        // starts with no extras.
        if (bundle != null) {

            activity.startActivity(Intent(activity, clazz).putExtras(bundle))

        } else {

            activity.startActivity(Intent(activity, clazz))

        }

        // overridePendingTransition must follow startActivity to apply to this transition; a null
        // or unmapped animation keeps the system default.
        animation?.also { animation ->

            when (animation) {

                AnimationType.FROM_RIGHT_TO_LEFT -> activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                AnimationType.FROM_LEFT_TO_RIGHT -> activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                AnimationType.FADE_TOP_TO_BOTTOM -> activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
                AnimationType.FADE_IN_FADE_OUT -> activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                else -> {}

            }

        }

        // Finishing after the launch removes the caller from the back stack; with delete false,
        // Back returns to it.
        if (delete) activity.finish()

    }

}
