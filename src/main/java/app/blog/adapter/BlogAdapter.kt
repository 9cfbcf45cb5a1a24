/*
 * Shows Blog items from the inherited pages list as BlogCardView cards in a RecyclerView.
 * onCreateViewHolder inflates one card layout per row, and BlogViewHolder looks up the card view
 * once. onBindViewHolder fills in the name and abstract text and wires a click that goes to the
 * inherited itemListener.
 */
package app.blog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Blog
import br.com.brirebex.sauver.ui.view.blog.card.BlogCardView

class BlogAdapter(list: MutableList<Blog>, listener: AdapterItemView<Blog>) : ListAdapter<Blog>(list,
		listener) {

	class BlogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val cardView: BlogCardView = itemView.findViewById(R.id.item_custom_blog_card_view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		val adapterPosition = holder.adapterPosition
		// A holder with no adapter position, such as RecyclerView.NO_POSITION, has nothing to
		// bind.
		if (adapterPosition < 0) {
			return
		}

		pages[adapterPosition]?.let {blog ->
			(holder as BlogViewHolder).cardView.also {view ->
				view.blogName.text = blog.name.value
				view.blogAbstract.text = blog.abstract.value
			}

			holder.cardView.setOnClickListener {
				// The click reports the position given to this bind, not one read at click time.
				itemListener?.onItemClick(blog, position)
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		return BlogViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_custom_blog_card_view, parent, false))
	}
}
