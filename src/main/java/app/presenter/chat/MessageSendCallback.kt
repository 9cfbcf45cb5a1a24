package app.presenter.chat

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.chat.ChatMessageSenderView

class MessageSendCallback(private val view: ChatMessageSenderView): ItemCallback<ChatTalk> {

    /**
     * Runs after the new talk's save succeeds, and only then is the message sent.
     */
    override fun onSuccess(item: ChatTalk) {
        // The talk is stored now, so later sends don't save it again.
        view.isNewTalk = false
        ChatMessageSenderView.sendMessage(view)
    }

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
    }
}
