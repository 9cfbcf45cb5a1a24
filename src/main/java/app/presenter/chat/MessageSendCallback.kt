package app.presenter.chat

import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.chat.ChatMessageSenderView

class MessageSendCallback(private val view: ChatMessageSenderView): ItemCallback<FirestoreModel> {

    /**
     * Runs after the new talk's save succeeds, and only then is the message sent.
     */
    override fun onSuccess(item: FirestoreModel?) {
        item as ChatTalk
        view.sendMessage()
    }

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
    }
}
