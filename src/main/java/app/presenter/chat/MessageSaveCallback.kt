/*
 * Resets the sender view after a message save: success clears the box and records the talk's last
 * message, and failure re-enables input.
 */
package app.presenter.chat

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.chat.ChatMessageSenderView

class MessageSaveCallback(private val view: ChatMessageSenderView, private val talk: ChatTalk): ItemCallback<ChatMessage> {

    override fun onSuccess(item: ChatMessage) {
        view.eteMessage.setText("")
        view.setInputEnabled(true)
        // Send stays off after success because the box is now empty; on error it is turned back on
        // so the unchanged text can be sent again.
        view.btnSender.isEnabled = false
        talk.updateLastMessage(item)
    }

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
        view.btnSender.isEnabled = true
        view.setInputEnabled(true)
    }
}
