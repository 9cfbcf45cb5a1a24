package app.preference.access

import app.prefs.PreferenceManager
import app.session.UserSession
import app.telemedicine.callback.control.CallControlListener
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

/**
 * Reads the shared iPreferenceManager rather than the receiver. Throws ClassCastException unless
 * it is a UserSession.
 */
fun PreferenceManager.getPreferenceManager(): UserSession =
    PreferenceManager.iPreferenceManager as UserSession

/**
 * The same session, for callers that pass the manager as an argument.
 */
@JvmName("preferenceManagerOf")
fun getPreferenceManager(preferenceManager: PreferenceManager): UserSession =
    preferenceManager.getPreferenceManager()

fun handleUiErrorDefault(callControl: CallControlListener, error: UIErrorException? = null) {
    callControl.onUiError(null)
}

fun defaultErrorHandler(view: ChatFullView.ChatFullListener, error: Exception? = null) {
    view.showError(null)
}
