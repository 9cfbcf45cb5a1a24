/*
 * Keeps a chat's message adapter in step with batch events. A full load binds the list through
 * ChatMessagesView, single changes edit the existing adapter, and errors are mapped to a UI
 * message.
 */
package app.presenter.chat

import app.data.callbacks.BatchCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.chat.ChatMessagesView

class ChatMessagesListener(private val view: ChatMessagesView, private val talk: ChatTalk) : BatchCallback<ChatMessage> {

    override fun onListLoaded(items: MutableList<ChatMessage>) {
        ChatMessagesView.bindMessages(view, talk, items)
        view.onAction?.onOfferRegistered()
    }

    override fun onItemUpdated(item: ChatMessage) {
        // Updates and removals are dropped when there is no adapter yet or the message is not in
        // it (index -1).
        view.adapter?.let { messageAdapter ->
            messageAdapter.indexOfItem(item).takeIf { it >= 0 }?.let { index ->
                messageAdapter.updateItemAt(index, item)
            }
        }
    }

    override fun onItemAdded(item: ChatMessage) {
        // An added message is appended and the view scrolls to the end; with no adapter yet, the
        // message is bound as a one-item list instead.
        view.adapter?.let {
            it.addItem(item)
            view.scrollToLastMessage()
        } ?: ChatMessagesView.bindMessages(view, talk, mutableListOf(item))
    }

    override fun onItemRemoved(item: ChatMessage) {
        view.adapter?.let { messageAdapter ->
            messageAdapter.indexOfItem(item).takeIf { it >= 0 }?.let { index ->
                messageAdapter.removeItemAt(index)
            }
        }
    }

    override fun onError(e: Exception) {
        val uiErrorException = ErrorMapper.toUIErrorException(e)
        view.showInformation(
            uiErrorException.content, null
        )
    }

}
