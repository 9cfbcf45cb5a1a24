/*
 * Maps intro clicks by action code: 0 advances one page through IntroActivity.updatePage, 1 skips
 * to the gatekeeper, and other codes throw.
 */
package br.com.brirebex.sauver.ui.activity

import android.view.View

/**
 * Intro click listener
 */
class IntroClickListener(private val action: Int, private val target: Any) : View.OnClickListener {


    /*
     * Clicked
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> IntroActivity.updatePage(target as IntroActivity, null)
            1 -> (target as IntroActivity).openGatekeeper()
            else -> throw NullPointerException()
        }
    }

}
