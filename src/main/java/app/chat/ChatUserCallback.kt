/*
 * Handles the result of fetching the user for the chat screen. On success it saves the user
 * through the preference manager and closes the waiting dialog, then either opens the telemedicine
 * on-call dialog for the current chat or shows a no-credits error. On failure it closes the
 * waiting dialog and shows the exception.
 */
package app.chat

import app.data.callbacks.ItemCallback
import app.dialog.telemedicine.TelemedicineOnCallDialog
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity

internal class ChatUserCallback(private val activity: ChatMessagesActivity) :
    ItemCallback<User> {

    override fun onError(e: Exception) {
        activity.hideWaitingDialog()
        activity.showError(e)
    }

    override fun onSuccess(user: User) {
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)

        activity.hideWaitingDialog()

        // Only a credit count above zero opens the on-call dialog; zero or a negative count shows
        // the no-credits dialog instead.
        if (user.telemedicineCredit.credits > 0L) {
            // When the activity has no current chat talk, nothing further is shown after the
            // waiting dialog closes.
            activity.chatTalk?.let { chatTalk ->
                val dialog: TelemedicineOnCallDialog = TelemedicineOnCallDialog().also {
                    it.telemedicineCredit = user.telemedicineCredit
                    it.chatTalk = chatTalk
                    it.listener = null
                }

                dialog.initDialog(
                    activity,
                    activity.getString(R.string.dialog_telemedicine_on_call_title),
                    dialog
                )
                dialog.applyWindowPosition()
            }

        } else {
            activity.showErrorDialog(
                content = activity.getString(R.string.chat_messages_no_credits)
            )
        }
    }
}
