/*
 * Binds a loaded list of talks to the talks view, or shows the error mapped to a UI message when
 * loading fails.
 */
package app.presenter.chat

import app.data.callbacks.ListCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.chat.ChatTalksView

class ChatTalksLoadCallback(private val view: ChatTalksView): ListCallback<ChatTalk> {

    override fun onSuccess(items: MutableList<ChatTalk>) {
        // The list is bound as given; no sorting or filtering happens here.
        ChatTalksView.bindTalks(view, items)
    }

    override fun onError(e: Exception) {
        val uiErrorException = ErrorMapper.toUIErrorException(e)
        view.showInformation(
            uiErrorException.content, null
        )
    }

}
