/*
 * Hosts one chat talk on screen, made of a message list and a sender that report back through
 * forwarders built around this view. showChatTalk loads the stored user, resets the list to a
 * shimmer placeholder, swaps the live message listener for one on the new talk and starts
 * observing ChatTalkTypeEvent. openChatTalkById fetches a talk by id first and sends a missing or
 * failed fetch to the default error handler. Talk events then refresh the shown talk, replace an
 * unsaved new talk with a matching one from the server, or report that the shown talk was deleted.
 * Detaching drops both the message listener and the event observer.
 */
package br.com.brirebex.sauver.ui.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import app.observers.ChatTalkTypeEvent
import app.telemedicine.callback.CallListener
import app.presenter.chat.ChatFullErrorForwarder
import app.presenter.chat.ChatFullLoadingListener
import app.presenter.chat.ChatMessagesListener
import app.prefs.PreferenceManager
import app.data.callbacks.ItemCallback

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.User

import java.util.Observable
import java.util.Observer

import app.preference.access.defaultErrorHandler
import app.preference.access.getPreferenceManager

class ChatFullView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs),
        Observer {
    /**
     * Each non-null assignment calls onAction.showTalk, including the one made by refreshTalk;
     * null is stored without notifying.
     */
    var chatTalk: ChatTalk? = null
        set(value) {
            field = value
            value?.let {
                this.onAction?.showTalk(it)
            }
        }
    var onAction: ChatFullListener? = null
    /** Held by the sender, which clears it once the new talk is saved. */
    var isNewTalk: Boolean
        get() = cmsSender.isNewTalk
        set(value) { cmsSender.isNewTalk = value }

    lateinit var cmvMessages: ChatMessagesView
    lateinit var cmsSender: ChatMessageSenderView
    /**
     * Set only by showChatTalk, before it starts observing talk events, so removeTalkForUser can
     * read it.
     */
    private lateinit var user: User

    init {
        View.inflate(context, R.layout.custom_chat_full, this)
        this.inflateViews()
    }

    private fun inflateViews() {
        this.cmvMessages = this.findViewById(R.id.custom_chat_full_messages)
        this.cmsSender = this.findViewById(R.id.custom_chat_full_messages_sender)
        this.cmvMessages.onAction = ChatFullLoadingListener(this)
        this.cmsSender.onAction = ChatFullErrorForwarder(this)
    }

    fun showChatTalk(chatTalk: ChatTalk, isNewTalk: Boolean = false) {
        // Without a stored user the call returns at once, leaving the previous talk and listener
        // in place.
        val user = getPreferenceManager(PreferenceManager.getInstance()).user ?: return
        this.user = user
        this.chatTalk = chatTalk
        this.isNewTalk = isNewTalk
        chatTalk.updateDataMyUser()

        // Hides the information view and the list and shows the shimmer placeholder in their
        // place.
        this.cmvMessages.itvInformation.visibility = View.GONE
        this.cmvMessages.sflPlaceholder.visibility = View.VISIBLE
        this.cmvMessages.recycler.visibility = View.GONE
        this.cmvMessages.sflPlaceholder.startShimmer()
        this.cmvMessages.onAction?.onLocalDescriptionSet()
        // Drops the previous talk's listeners, so its messages stop reaching this list.
        this.cmvMessages.listenerRegistration?.removeAllListenerRegistrations()

        // A message with no id but this talk's id attaches the listener for the talk's messages
        // and is kept as the registration that is removed later.
        val message = ChatMessage(null, chatTalk.id)
        message.onAll(ChatMessagesListener(cmvMessages, chatTalk))
        this.cmvMessages.listenerRegistration = message

        this.cmsSender.chatTalk = chatTalk
        this.cmsSender.isNewTalk = isNewTalk
        // chatTalk was just set to this same talk, so the id check in refreshTalk passes and the
        // last viewed message is updated.
        this.refreshTalk(chatTalk)
        // java.util.Observable ignores an observer it already holds, so repeated calls still
        // register this view only once.
        ChatTalkTypeEvent.getInstance().addObserver(this)
    }

    fun openChatTalkById(chatTalkId: String) {
        // Each asynchronous call in this class is preceded by onLocalDescriptionSet and followed
        // by onOfferRegistered once it answers, whether it succeeds or fails.
        this.onAction?.onLocalDescriptionSet()
        ChatTalk(id = chatTalkId).get(object : ItemCallback<ChatTalk> {
            override fun onSuccess(chatTalk: ChatTalk) {
                onAction?.onOfferRegistered()
                // A successful fetch can still return a talk that was not found; that goes to the
                // default error handler with no exception.
                if (!chatTalk.wasFound) {
                    onAction?.let { defaultErrorHandler(it) }
                } else {
                    showChatTalk(chatTalk)
                }
            }

            override fun onError(e: Exception) {
                onAction?.onOfferRegistered()
                onAction?.let { defaultErrorHandler(it, e) }
            }
        })
    }

    fun unregisterObservers() {
        this.cmvMessages.listenerRegistration?.removeAllListenerRegistrations()
        ChatTalkTypeEvent.getInstance().deleteObserver(this)
    }

    fun refreshTalk(chatTalk: ChatTalk) {
        // Updates for any other talk are ignored.
        if (chatTalk.id != this.chatTalk?.id) return
        this.chatTalk = chatTalk
        this.chatTalk?.updateLastMessageViewed()
    }

    /**
     * A talk added on the server with the same users as the new talk on screen (not saved yet) takes
     * its place: the local one is removed and the added one shown. Any other added talk is left alone.
     */
    fun removeTalkForUser(talk: ChatTalk) {
        if (this.chatTalk?.id == talk.id) return
        // The added talk must include the signed-in user.
        if (talk.users[this.user.id] == null) return
        val newTalk = this.chatTalk ?: return
        // containsAll only requires the added talk to cover every user of the local one, so extra
        // users still match: a local [a, b] against an added [a, b, c] passes.
        if (!isNewTalk || !talk.userIds.containsAll(newTalk.userIds)) return
        this.onAction?.onLocalDescriptionSet()
        newTalk.delete(object : ItemCallback<ChatTalk> {
            override fun onSuccess(model: ChatTalk) {
                onAction?.onOfferRegistered()
                // showChatTalk is called without isNewTalk, so the replacement is treated as
                // already saved.
                showChatTalk(talk)
            }

            override fun onError(e: Exception) {
                onAction?.onOfferRegistered()
                onAction?.let { defaultErrorHandler(it, e) }
            }
        })
    }

    /*
     *  ----------------------------------------
     *  Override
     *  ----------------------------------------
     */

    override fun onDetachedFromWindow() {
        // Removes the message listener and the event observer so neither keeps this view alive
        // after it leaves the window.
        this.unregisterObservers()
        super.onDetachedFromWindow()
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o is ChatTalkTypeEvent && arg is ChatTalkTypeObserver) {
            // Type 1 goes to removeTalkForUser, type 2 to refreshTalk, and type 3 shows a
            // deleted-talk error when it matches the shown talk; other types and a null talk for
            // types 1 and 2 are ignored.
            when (arg.type) {
                1 -> arg.chatTalk?.let { this.removeTalkForUser(it) }
                2 -> arg.chatTalk?.let {
                    this.refreshTalk(it)
                }
                3 -> if (arg.chatTalk?.id == this.chatTalk?.id) {
                    this.onAction?.showError(
                            UIErrorException(
                                    content = context.getString(R.string.chat_message_dialog_deleted)
                            )
                    )
                }
            }
        }
    }

    /*
     *  ----------------------------------------
     *  Interface
     *  ----------------------------------------
     */

    interface ChatFullListener : CallListener {
        fun showTalk(chatTalk: ChatTalk)
        fun showError(error: Exception?)
    }

    private companion object {
        const val defaultType = 0
    }
}
