/*
 * Sends on click. A talk not yet stored is saved first, and MessageSendCallback then sends. A new
 * talk with a null chatTalk sends nothing.
 */
package app.presenter.chat

import android.view.View
import br.com.brirebex.sauver.ui.view.chat.ChatMessageSenderView

class MessageSendClickListener(private val view: ChatMessageSenderView): View.OnClickListener {

    override fun onClick(v: View?) {
        if (view.isNewTalk) {
            view.chatTalk?.save(onCompletion = MessageSendCallback(view))
        } else {
            ChatMessageSenderView.sendMessage(view)
        }
    }
}
