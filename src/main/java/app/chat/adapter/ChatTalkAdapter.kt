/*
 * Lists chat talks as cards. Each card shows the other participant's avatar and name, the last
 * message text and a relative time, plus an alert when that message is unread. Lookups search
 * pages from the end by id. Replacing any item but the first restores date order through
 * sortByDate and TalkDateComparator, which then refreshes every row. Clicks go to the inherited
 * itemListener with the talk and its bound position.
 */
package app.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.ChatUser
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.chat.card.ChatTalkCardView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Comparator
import java.util.Date

class ChatTalkAdapter(list: List<ChatTalk>, listener: AdapterItemView<ChatTalk>) : ListAdapter<ChatTalk>(list,
		listener) {

	/**
	 * Return the index of an item or -1 if isn't found in current list.
	 *
	 * This method searches items in inverse way (last to first).
	 *
	 * @param item The item to find.
	 */
	override fun indexOfItem(item: ChatTalk): Int {

		val chatItem = item as ChatTalk

		pages.listIterator(pages.size).let {iterator ->
			while (iterator.hasPrevious()) {
				// Walking back from the end finds the last talk with this id. After previous(),
				// nextIndex() is that talk's index.
				if (iterator.previous().id == chatItem.id) {
					return iterator.nextIndex()
				}
			}
		}

		return -1
	}

	/**
	 * Replace the item at [index]; for any position but the first the list is sorted by date again.
	 */
	override fun replaceAt(index: Int, item: Any) {

		val newChatTalk = item as ChatTalk

		if (index == 0) {
			super.replaceAt(index, newChatTalk)
		} else if (pages.isNotEmpty() && pages.size >= index + 1) {
			pages[index] = newChatTalk

			sortByDate()
		}
	}

	class ChatTalkViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val cardView: ChatTalkCardView = itemView.findViewById(R.id.item_custom_chat_talk_card_view)
	}

	class TalkDateComparator : Comparator<ChatTalk> {

		override fun compare(o1: ChatTalk, o2: ChatTalk): Int {

			// The operands are swapped, comparing o2's date to o1's, so later dates sort first.
			// With o1 at time 100 and o2 at 200, comparing 200 to 100 gives a positive result and
			// places o2 first. A missing date counts as the moment of comparison.
			val date1 = o2.lastMessage?.date?.toDate() ?: Date()
			val date2 = o1.lastMessage?.date?.toDate() ?: Date()

			return date1.time.compareTo(date2.time)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		val adapterPosition = holder.adapterPosition
		if (adapterPosition < 0) {
			return
		}

		// An empty slot binds as an empty ChatTalk.
		val talk = pages[adapterPosition] ?: ChatTalk()

		(holder as ChatTalkViewHolder).cardView.also {view ->
			val currentUser = view.user ?: User()
			// The other participant of the talk
			val chatUser = talk.users.mapNotNull { it.value }.lastOrNull { it.key != currentUser.id } ?: ChatUser()

			// This is reset first because a recycled card may still show the alert from another
			// talk. It turns on only when the last message came from someone else and isn't
			// viewed.
			view.lotAlert.visibility = View.GONE

			talk.lastMessage?.let {message ->
				if (message.sender != currentUser.id && !message.viewed) {
					view.lotAlert.visibility = View.VISIBLE
				} else {
					view.lotAlert.visibility = View.GONE
				}
			}

			// With an image URL, Glide loads it with a placeholder, an error image and a fade-in.
			// Without one, the placeholder is set directly.
			chatUser.imageUrl?.let { Glide.with(view.context).run {
				applyDefaultRequestOptions(RequestOptions()
						.placeholder(R.drawable.avatar_placeholder_light)
						.error(R.drawable.avatar_placeholder_light))
				load(it)
						.transition(
								GenericTransitionOptions.with(android.R.anim.fade_in))
						.into(view.civImage)
			} } ?: view.civImage.setImageResource(R.drawable.avatar_placeholder_light)

			view.txtName.text = chatUser.name
			talk.lastMessage?.let {
				view.txtDate.visibility = View.VISIBLE
				view.txtMessage.visibility = View.VISIBLE

				val messageDate = it.date?.toDate() ?: Date()
				val currentDate = Date()

				// If the sdDate text matches today's, the hour is shown. Otherwise 259200000 ms,
				// which is 72 hours, decides between the sdWeek form and the full date. For
				// example, a message 50 hours old from an earlier day shows the week form.
				view.txtDate.text = when {
					view.sdDate.format(
						messageDate) == view.sdDate.format(currentDate) -> {
						view.sdHours.format(messageDate)
					}
					// Within the last three days
					messageDate.time + 259200000L >= currentDate.time -> view.sdWeek.format(
						messageDate)
					else -> view.sdDate.format(messageDate)
				}
				view.txtMessage.text = it.message
			} ?: run {
				// Without a last message, both texts are hidden so a recycled card shows none of
				// an earlier talk's text.
				view.txtDate.visibility = View.GONE
				view.txtMessage.visibility = View.GONE
			}
		}

		holder.cardView.setOnClickListener {
			itemListener?.onItemClick(talk, position)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		return ChatTalkViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_custom_chat_talk_card_view, parent, false))
	}

	/**
	 * Sort chat talks by last message date, newest first. Talks without a last message date count as now.
	 */
	@Synchronized
	fun sortByDate() {

		// The sorted result is a new mutable list assigned to pages. notifyDataSetChanged then
		// redraws every row, since any item may have moved.
		pages = pages
				.sortedWith(TalkDateComparator())
				.toMutableList()
		notifyDataSetChanged()
	}
}
