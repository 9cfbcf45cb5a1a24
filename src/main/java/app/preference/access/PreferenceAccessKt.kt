package app.preference.access

import app.prefs.PreferenceManager
import app.base.main.core.prefs.UserPreferenceManager
import app.telemedicine.callback.control.CallControlListener
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

/**
 * Reads the shared iPreferenceManager rather than the receiver. Throws ClassCastException unless
 * it is a UserPreferenceManager.
 */
fun PreferenceManager.getPreferenceManager(): UserPreferenceManager =
    PreferenceManager.iPreferenceManager as UserPreferenceManager

fun handleUiErrorDefault(callControl: CallControlListener, error: UIErrorException? = null) {
    callControl.onUiError(null)
}

fun defaultErrorHandler(view: ChatFullView.ChatFullListener, error: Exception? = null) {
    view.showError(null)
}
