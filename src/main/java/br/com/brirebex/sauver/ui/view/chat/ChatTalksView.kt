/*
 * Lists the stored user's chat talks and opens a talk's message screen when the user taps it. At
 * construction it reads the user from preferences. Only when a user is found does it store that
 * user, show the shimmering placeholder and request all talks through ChatTalksLoadCallback.
 * bindTalks then fills the list, or updates it, or shows the information panel when nothing came
 * back. While attached, the view observes the ChatTalkTypeEvent singleton and posts each
 * ChatTalkTypeObserver it receives to the RecyclerView as a ChatTalkObserverTask.
 */
package br.com.brirebex.sauver.ui.view.chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.ChatTalkAdapter
import app.observers.ChatTalkTypeEvent
import app.preference.access.getPreferenceManager
import app.preference.manager.listener.AdapterItemView
import app.presenter.chat.ChatTalkObserverTask
import app.presenter.chat.ChatTalksLoadCallback
import app.prefs.PreferenceManager
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.gson.Gson
import java.util.Observable
import java.util.Observer

class ChatTalksView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), AdapterItemView<ChatTalk>, Observer {

    companion object {
        const val ZERO_VALUE = 0

        fun bindTalks(view: ChatTalksView, talks: List<ChatTalk>) {
            // An empty result shows the not-found panel and leaves any existing adapter untouched.
            if (talks.isEmpty()) return view.onEmptyChanged(true)

            view.showContent()

            var adapter = view.adapter
            // The divider is added only on this first call. Adding it on every update would stack
            // another decoration each time.
            if (adapter == null) {
                adapter = ChatTalkAdapter(talks, view)
                view.adapter = adapter

                val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
                view.recycler.apply {
                    this.layoutManager = layoutManager
                    this.isFocusable = false
                    this.isFocusableInTouchMode = false
                    this.addItemDecoration(DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL))
                    this.adapter = adapter
                }
            } else adapter.updateItems(talks)
        }
    }

    /**
     * This stays null until the first non-empty bindTalks call.
     */
    var adapter: ChatTalkAdapter? = null

    /**
     * This is assigned only in init when preferences hold a user, and onItemClick reads it, so
     * taps rely on a user having been found at construction.
     */
    private lateinit var user: User

    private var recycler: RecyclerView
    private var sflPlaceholder: ShimmerFrameLayout
    private var itvInformation: InformationView

    init {
        View.inflate(context, R.layout.custom_chat_talks, this)

        recycler = findViewById(R.id.custom_chat_talks)
        sflPlaceholder = findViewById(R.id.custom_chat_talks_placeholder)
        itvInformation = findViewById(R.id.custom_chat_talks_information)

        getPreferenceManager(PreferenceManager.getInstance()).user?.let {
            this.user = it

            // The placeholder stays visible and shimmering until showContent or showInformation
            // stops it.
            itvInformation.visibility = View.GONE
            sflPlaceholder.visibility = View.VISIBLE
            recycler.visibility = View.GONE

            sflPlaceholder.startShimmer()

            // The callback receives this view, so loaded talks can be routed back to it.
            ChatTalk().all(ChatTalksLoadCallback(this))
        }
    }

    override fun onItemLongClick(item: ChatTalk, position: Int?) {
        val talk = item as ChatTalk
    }

    /**
     * The talk is passed to the messages screen as JSON under "CHAT_TALK", together with the
     * user's doctor flag under "IS_DOCTOR". The cast requires the view's context to be an
     * Activity.
     */
    override fun onItemClick(item: ChatTalk, position: Int?) {
      val talk = item as ChatTalk
      val activity = context as Activity

        Bundle().apply {
            this.putString("CHAT_TALK", Gson().toJson(talk))
            this.putBoolean("IS_DOCTOR", user.isDoctor)
            val animation = AnimationType.FROM_LEFT_TO_RIGHT

            // Navigation is skipped when the activity is already finishing, and otherwise it is
            // queued on the UI thread.
            if (!activity.isFinishing) activity.runOnUiThread(NavigationRunnable(this, activity, ChatMessagesActivity::class.java, animation, false))
        }
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_chat_talks_not_found_title)
            showInformation(title, context.getString(R.string.custom_chat_talks_not_found))
        } else showContent()
    }

    fun showInformation(message: String, content: String?) {
        // showContent runs first so the placeholder is stopped and hidden, and then the list is
        // swapped for the panel.
        showContent()
        recycler.visibility = View.GONE
        itvInformation.title = message
        itvInformation.content = content
        itvInformation.visibility = View.VISIBLE
    }

    fun showContent() {
        itvInformation.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with removal in onDetachedFromWindow, so the singleton holds this
        // view only while it is attached.
        ChatTalkTypeEvent.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        ChatTalkTypeEvent.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o is ChatTalkTypeEvent && arg is ChatTalkTypeObserver) {
            // Observable notifies observers on the caller's thread, and posting to the
            // RecyclerView runs the task on the UI thread. Any other event or argument type is
            // ignored.
            recycler.post(ChatTalkObserverTask(this, arg))
        }
    }
}
