package app.session

import app.data.callbacks.BatchCallback
import app.doctor.permission.CallRingingCheck
import app.observers.ChatTalkEvent
import app.observers.ChatTalkTypeEvent
import app.observers.ChatPausedFlag
import app.observers.NewTalkMessageEvent
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk

/**
 * Follows the stored user's chat talks while at least one screen or service observes it (each one
 * registers under its hashCode). It is the one publisher of ChatTalkTypeEvent (a talk added, changed
 * or removed), NewTalkMessageEvent (whether a talk's last message from someone else is unviewed) and
 * ChatTalkEvent (a call ringing for this user; null once it stops). While paused (a call screen is
 * attached) no ringing is published, and ChatPausedFlag tells open chats to stop or resume listening.
 */
class ChatNotificationManager private constructor() {

    private val observers = mutableSetOf<Int>()
    private var talks: ChatTalk? = null
    private var alerts: ChatTalk? = null
    private val unreadTalkIds = mutableSetOf<String>()

    /** The talk whose call is ringing for this user, or null. */
    var lastTalk: ChatTalk? = null
        private set

    val hasUnread: Boolean
        get() = unreadTalkIds.isNotEmpty()

    var paused: Boolean = false
        set(value) {
            field = value
            ChatPausedFlag.getInstance().publish(value)
        }

    val isPaused: Boolean
        get() = paused

    @Synchronized
    fun addObserver(id: Int) {
        observers.add(id)
        if (talks == null) start()
    }

    @Synchronized
    fun removeObserver(id: Int) {
        observers.remove(id)
        if (observers.isEmpty()) stop()
    }

    /** A call talk known before the listener reports it (from a push). */
    fun updateLastTalk(talk: ChatTalk) {
        lastTalk = talk
    }

    private fun start() {
        if (getPreferenceManager(PreferenceManager.getInstance()).user == null) return
        talks = ChatTalk().also { it.onAll(TalksListener()) }
        alerts = ChatTalk().also { it.onAlertNewMessage(AlertsListener()) }
    }

    private fun stop() {
        talks?.removeAllListenerRegistrations()
        alerts?.removeAllListenerRegistrations()
        talks = null
        alerts = null
        unreadTalkIds.clear()
    }

    /** Publishes the ringing call when this talk starts ringing, and null when it stops. */
    private fun checkRinging(talk: ChatTalk, removed: Boolean = false) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user ?: return
        val ringing = !removed && CallRingingCheck.isCallRinging(talk, user)
        val current = lastTalk
        if (ringing) {
            lastTalk = talk
            if (current?.id != talk.id && !paused) ChatTalkEvent.getInstance().publish(talk)
        } else if (current?.id == talk.id) {
            lastTalk = null
            ChatTalkEvent.getInstance().publish(null)
        }
    }

    private fun updateUnread(talk: ChatTalk, removed: Boolean = false) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user
        val message = talk.lastMessage
        if (!removed && message != null && !message.viewed && message.sender != user?.id) {
            unreadTalkIds.add(talk.id)
        } else {
            unreadTalkIds.remove(talk.id)
        }
    }

    private inner class TalksListener : BatchCallback<ChatTalk> {
        override fun onListLoaded(list: List<ChatTalk>) {
            list.forEach { checkRinging(it) }
        }

        override fun onItemAdded(item: ChatTalk) {
            ChatTalkTypeEvent.getInstance().publish(ChatTalkTypeObserver(item, ChatTalkTypeObserver.Type.ADDED))
            checkRinging(item)
        }

        override fun onItemUpdated(item: ChatTalk) {
            ChatTalkTypeEvent.getInstance().publish(ChatTalkTypeObserver(item, ChatTalkTypeObserver.Type.MODIFIED))
            checkRinging(item)
        }

        override fun onItemRemoved(item: ChatTalk) {
            ChatTalkTypeEvent.getInstance().publish(ChatTalkTypeObserver(item, ChatTalkTypeObserver.Type.REMOVED))
            checkRinging(item, true)
        }

        override fun onError(exception: Exception?) {}
    }

    /** Talks whose last message is unviewed; a change here updates the unread badge. */
    private inner class AlertsListener : BatchCallback<ChatTalk> {
        override fun onListLoaded(list: List<ChatTalk>) {
            list.forEach { updateUnread(it) }
            NewTalkMessageEvent.getInstance().publish(hasUnread)
        }

        override fun onItemAdded(item: ChatTalk) = onItemUpdated(item)

        override fun onItemUpdated(item: ChatTalk) {
            updateUnread(item)
            NewTalkMessageEvent.getInstance().publish(hasUnread)
        }

        override fun onItemRemoved(item: ChatTalk) {
            updateUnread(item, true)
            NewTalkMessageEvent.getInstance().publish(hasUnread)
        }

        override fun onError(exception: Exception?) {}
    }

    companion object {
        private var current: ChatNotificationManager? = null

        @Synchronized
        fun getInstance(): ChatNotificationManager = current ?: ChatNotificationManager().also { current = it }

        @get:JvmName("instance")
        val instance: ChatNotificationManager
            get() = getInstance()
    }
}
