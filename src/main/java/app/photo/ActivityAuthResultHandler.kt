/*
 * Tells the flow's listener it finished on success or error. On success it also shows the auth
 * screen on the UI thread.
 */
package app.photo

import app.util.AndroidUtils

class ActivityAuthResultHandler(private val flow: AuthFlow) : AndroidUtils.TaskCallback {
    override fun onSuccess(): Boolean {
        flow.listener?.onFinished()
        flow.activity?.runOnUiThread { flow.showAuthScreen() }
        return true
    }

    override fun onError(e: Exception) {
        flow.listener?.onFinished()
    }

}
