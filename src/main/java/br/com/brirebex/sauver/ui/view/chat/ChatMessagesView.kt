/*
 * Shows one chat talk's messages in a RecyclerView and switches between three layers: a shimmer
 * placeholder, the message list and an information panel. The companion bindMessages is the entry
 * point. An empty list shows the information panel through onEmptyChanged. Otherwise it reveals
 * the list and builds the adapter and a bottom-stacked layout manager on the first call, and after
 * that it only passes new items to the existing adapter. In every non-empty case it then scrolls
 * to the newest message. When the view detaches, it clears any listener registrations held in
 * listenerRegistration.
 */
package br.com.brirebex.sauver.ui.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.ChatMessageAdapter
import app.preference.manager.listener.AdapterItemView
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class ChatMessagesView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), AdapterItemView<Any> {

  companion object {
    const val ZERO_VALUE = 0

    fun bindMessages(view: ChatMessagesView, talk: ChatTalk, messages: List<ChatMessage>) {
      // An empty list returns before the adapter is touched, so an existing adapter keeps its
      // earlier items while the information panel covers the list.
      if (messages.isEmpty()) return view.onEmptyChanged(true)

      view.showContent()

      var adapter = view.adapter
      // The adapter and layout manager are built only once per view, and later calls go through
      // updateItems so the RecyclerView keeps its setup.
      if (adapter == null) {
        adapter = ChatMessageAdapter(talk, messages, view)
        view.adapter = adapter

        val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false).apply {
          // stackFromEnd fills the list from the bottom, so a short conversation sits next to the
          // lower edge as chats usually do.
          stackFromEnd = true
        }

        view.recycler.apply {
          this.layoutManager = layoutManager
          this.isFocusable = false
          this.isFocusableInTouchMode = false
          this.adapter = adapter
        }
      } else adapter.updateItems(messages)

      // This runs after both branches, so each non-empty bind ends on the newest message.
      view.scrollToLastMessage()
    }
  }

  /**
   * This stays null until the first non-empty bindMessages call, and scrollToLastMessage does
   * nothing while it is null.
   */
  var adapter: ChatMessageAdapter? = null
  var listenerRegistration: ChatMessage? = null
  var onAction: CallListener? = null

  var recycler: RecyclerView
  var sflPlaceholder: ShimmerFrameLayout
  var itvInformation: InformationView

  init {
    View.inflate(context, R.layout.custom_chat_messages, this)

    recycler = findViewById(R.id.custom_chat_messages)
    sflPlaceholder = findViewById(R.id.custom_chat_messages_placeholder)
    itvInformation = findViewById(R.id.custom_chat_messages_information)
  }

  override fun onItemLongClick(`object`: Any, position: Int?) {}

  override fun onItemClick(`object`: Any, position: Int?) {}

  override fun onEmptyChanged(isEmpty: Boolean) {
    if (isEmpty) {
      val title = context.getString(R.string.custom_chat_talks_not_found_title)
      showInformation(title, context.getString(R.string.custom_chat_talks_not_found))
    } else {
      showContent()
    }
  }

  fun showInformation(message: String, content: String?) {
    showContent()
    recycler.visibility = View.GONE
    itvInformation.title = message
    itvInformation.content = content
    itvInformation.visibility = View.VISIBLE
  }

  fun scrollToLastMessage() {
    // With 5 items this scrolls to position 4, the last index.
    adapter?.items?.let { recycler.scrollToPosition(it.size - 1) }
  }

  fun showContent() {
    itvInformation.visibility = View.GONE
    recycler.visibility = View.VISIBLE
    sflPlaceholder.stopShimmer()
    sflPlaceholder.visibility = View.GONE
  }

  /**
   * Registrations are removed before the superclass detach, and only when a ChatMessage was
   * assigned.
   */
  override fun onDetachedFromWindow() {
    listenerRegistration?.removeAllListenerRegistrations()
    super.onDetachedFromWindow()
  }
}
