/*
 * Shows a chat conversation as bubbles: the current user's messages, other people's messages, and
 * date-only marker rows that the adapter inserts itself. Markers are ChatMessage objects with
 * isOnlyDate set, made by createDateMarker. It remembers the last marker in lastDateMessage, so a
 * new marker appears only when the day changes. The init block and add both go through it, so
 * messages are expected in time order. getItemViewType and onCreateViewHolder share the codes 1, 2
 * and 3 to pick a bubble layout.
 */
package app.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.access.getPreferenceManager
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatMessage
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.chat.bubble.ChatBubbleDateView
import br.com.brirebex.sauver.ui.view.chat.bubble.ChatBubbleMeView
import br.com.brirebex.sauver.ui.view.chat.bubble.ChatBubbleOtherView
import java.util.Calendar
import java.util.Date

class ChatMessageAdapter(private val chatTalk: ChatTalk, list: List<Any>, listener: AdapterItemView<Any>) : ListAdapter<Any>(
	list, listener) {

	/**
	 * Read from the preference manager when the adapter is built, or an empty User if none is
	 * stored. Its id decides which side a message's bubble goes on.
	 */
	private var currentUser: User
	/**
	 * The last marker created. It is null until the first marker exists, so the first message
	 * always gets one.
	 */
	private var lastDateMessage: ChatMessage? = null

	init {
		currentUser = getPreferenceManager(PreferenceManager.getInstance()).user ?: User()

		// Insert a date marker before each message that starts a new day. The list is left
		// untouched as soon as an item that isn't a message is found.
		run initialize@{
			// Messages at 10:00 and 15:00 one day and 09:00 the next give: marker, message,
			// message, marker, message.
			val markedPages = mutableListOf<Any>()

			pages.forEach { page ->
				if (page !is ChatMessage) {
					return@initialize
				}

				createDateMarker(page)?.let { markedPages.add(it) }
				markedPages.add(page)
			}

			pages = markedPages
		}
	}

	/**
	 * @see ListAdapter.add
	 */
	override fun add(item: Any) {

		// The marker goes straight into pages before super.add handles the message, so it sits
		// directly above it.
		if (item is ChatMessage) {
			createDateMarker(item)?.let { pages.add(it) }
		}

		super.add(item)
	}

	/**
	 * @see ListAdapter.indexOfItem
	 */
	override fun indexOfItem(item: Any): Int {

		// The iterator starts at size and walks back, so the latest entry with a matching id is
		// found. After previous(), nextIndex() is that entry's index.
		pages.listIterator(pages.size).let {iterator ->
			while (iterator.hasPrevious()) {
				val previous = iterator.previous()

				if (previous is ChatMessage && item is ChatMessage && previous.id == item.id) {
					return iterator.nextIndex()
				}
			}
		}

		return -1
	}

	/**
	 * @see ListAdapter.getItemViewType
	 */
	override fun getItemViewType(position: Int): Int {

		// Items that aren't messages also get code 3.
		return when (val message = pages[position]) {
			is ChatMessage -> if (message.isOnlyDate) {
				3
			} else if (message.sender == currentUser.id) {
				1
			} else {
				2
			}
			else -> 3
		}
	}

	/**
	 * @see ListAdapter.onBindViewHolder
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		val adapterPosition = holder.adapterPosition

		if (adapterPosition < 0) {
			return
		}

		pages[adapterPosition]?.let {message ->
			when (holder) {
				is MeBubbleViewHolder -> {
					holder.bubble.run {
						messageText.text = (message as ChatMessage).message
						dateText.text = hourFormat.format(message.date?.toDate() ?: Date())
						viewedIcon.visibility = if (message.viewed) View.VISIBLE else View.GONE
					}
				}
				is OtherBubbleViewHolder -> {
					holder.bubble.run {
						message as ChatMessage
						messageText.text = message.message
						dateText.text = hourFormat.format(message.date?.toDate() ?: Date())

						// Binding a received message marks it read: an unviewed one is set viewed
						// and saved right away.
						if (!message.viewed) {
							message.apply {
								viewed = true
						}.save()
						}
					}
				}
				is DateBubbleViewHolder -> {
					holder.bubble.run {
						dateText.text = dateFormat.format((message as ChatMessage).date?.toDate() ?: Date())
					}
				}
			}
		}
	}

	/**
	 * @see ListAdapter.onCreateViewHolder
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		return when (viewType) {
			1 -> MeBubbleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_chat_bubble_me, parent, false))
			2 -> OtherBubbleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_chat_bubble_other, parent, false))
			else -> DateBubbleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_chat_bubble_date, parent, false))
		}
	}

	/**
	 * Compare dates and return a [ChatMessage] if date is different.
	 *
	 * @param message The message to compare to.
	 */
	private fun createDateMarker(message: ChatMessage): ChatMessage? {

		// A missing date on either side counts as now.
		val previousDate = lastDateMessage?.date?.toDate() ?: Date()
		val messageDate = message.date?.toDate() ?: Date()

		lastDateMessage?.let {
			// Calendar.getInstance uses the default time zone, so the day boundary is local.
			val previousCalendar = Calendar.getInstance().apply { time = messageDate }
			val messageCalendar = Calendar.getInstance().apply { time = previousDate }

			// Only day, month and year are compared. 23:50 and 00:10 the next day differ in
			// DAY_OF_MONTH and get a new marker, while 00:10 and 23:50 of one day share a marker.
			if (previousCalendar[Calendar.DAY_OF_MONTH] == messageCalendar[Calendar.DAY_OF_MONTH] &&
					previousCalendar[Calendar.MONTH] == messageCalendar[Calendar.MONTH] &&
					previousCalendar[Calendar.YEAR] == messageCalendar[Calendar.YEAR]) {
				return null
			}
		}

		// The marker copies the message's date so the date bubble can show it. It also becomes the
		// new reference day.
		return ChatMessage().apply {
			this.isOnlyDate = true
			this.date = message.date
		}.also {
			lastDateMessage = it
		}
	}

	class MeBubbleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val bubble: ChatBubbleMeView = itemView.findViewById(R.id.item_custom_chat_bubble_me)
	}

	class OtherBubbleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val bubble: ChatBubbleOtherView = itemView.findViewById(R.id.item_custom_chat_bubble_other)
	}

	class DateBubbleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val bubble: ChatBubbleDateView = itemView.findViewById(R.id.item_custom_chat_bubble_date)
	}
}
