/*
 * Provides the message input and send button for a chat talk. The send button starts disabled, and
 * a click listener and text watcher built around this view drive it. The companion's sendMessage
 * does the actual send: it locks the input and button, builds a message for the current talk and
 * saves it with a callback that receives both the view and the talk. ChatFullView sets chatTalk
 * and isNewTalk on this view before any send.
 */
package br.com.brirebex.sauver.ui.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import app.telemedicine.callback.CallListener
import app.presenter.chat.MessageSaveCallback
import app.presenter.chat.MessageSendClickListener
import app.presenter.chat.MessageTextWatcher

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.velrorex.myutils.view.EditTextEasyView

import com.google.android.material.button.MaterialButton

class ChatMessageSenderView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var chatTalk: ChatTalk? = null
    var isNewTalk: Boolean = false
    var onAction: CallListener? = null
    lateinit var eteMessage: EditTextEasyView
    lateinit var btnSender: MaterialButton

    init {
        View.inflate(context, R.layout.custom_chat_message_sender, this)
        this.inflateViews()
    }

    private fun inflateViews() {
        this.eteMessage = this.findViewById(R.id.custom_chat_message_sender_edit)
        this.btnSender = this.findViewById(R.id.custom_chat_message_sender_sender)
        this.btnSender.setOnClickListener(MessageSendClickListener(this))
        // Send starts disabled before any text has been entered.
        this.setSendEnabled(false)
        this.eteMessage.addTextChangedListener(MessageTextWatcher(this))
    }

    /**
     * All three flags change together, so the field can neither be edited nor take focus while
     * they are off.
     */
    fun setInputEnabled(enable: Boolean) {
        this.eteMessage.isFocusable = enable
        this.eteMessage.isEnabled = enable
        this.eteMessage.isFocusableInTouchMode = enable
    }

    fun setSendEnabled(enable: Boolean) {
        this.btnSender.isEnabled = enable
    }

    companion object {
        const val DEFAULT_VALUE = 0
        fun sendMessage(chatMessageSenderView: ChatMessageSenderView) {
            // Nothing is sent without a talk or with empty text; text made only of whitespace
            // passes this check.
            if (chatMessageSenderView.chatTalk == null || chatMessageSenderView.eteMessage.getTextToString() == "")
                return
            // Button and input are locked before the save to prevent a second send of the same
            // text; this method never turns them back on.
            chatMessageSenderView.btnSender.isEnabled = false
            chatMessageSenderView.setInputEnabled(false)
            val message = ChatMessage(null, chatMessageSenderView.chatTalk!!.id)
            message.prepareMessage(chatMessageSenderView.eteMessage.getTextToString())
            // The callback gets the view and the talk, so it can update both once the save
            // completes.
            message.save(onCompletion = MessageSaveCallback(chatMessageSenderView, chatMessageSenderView.chatTalk!!))
        }
    }
}
