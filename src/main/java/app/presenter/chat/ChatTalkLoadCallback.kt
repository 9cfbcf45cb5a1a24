/*
 * Picks the talk for a place's full chat view. It takes the first loaded talk, or builds a new one
 * from the place and flags it as new, then shows it.
 */
package app.presenter.chat

import app.data.callbacks.ListCallback
import app.preference.access.defaultErrorHandler
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

class ChatTalkLoadCallback(private val view: ChatFullView, private val place: Place): ListCallback<ChatTalk> {

    override fun onSuccess(items: MutableList<ChatTalk>) {
        view.onAction?.onOfferRegistered()
        // Only the empty case sets isNewTalk; a found talk leaves the flag as it was.
        view.chatTalk = if (items.isNotEmpty()) {
            items[0]
        } else {
            view.isNewTalk = true
            val chatTalk = ChatTalk()
            chatTalk.mountByPlace(place)
            chatTalk
        }
        view.chatTalk?.let {
            view.showChatTalk(it, view.isNewTalk)
        }
    }

    override fun onError(e: Exception) {
        view.onAction?.onOfferRegistered()
        view.onAction?.let { defaultErrorHandler(it, e) }
    }

}
