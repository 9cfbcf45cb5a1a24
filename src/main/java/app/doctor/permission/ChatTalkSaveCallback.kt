/*
 * Forwards a ChatTalk write result to a ChatTalkListener, passing the talk given at construction
 * rather than the returned model.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import org.webrtc.SessionDescription

class ChatTalkSaveCallback(
    room: SessionDescription,
    val listener: CallRingingCheck.ChatTalkListener,
    val talk: ChatTalk
) : ItemCallback<ChatTalk> {
    override fun onSuccess(model: ChatTalk) {
        listener.onSuccess(talk)
    }

    override fun onError(e: Exception) {
        listener.onError(e)
    }

}
