/*
 * Shows BlogCategory items from the inherited pages list as BlogCategoryCardView cards that show
 * only the category name. Rows come from a single layout, and clicks go to the inherited
 * itemListener.
 */
package app.blog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.ListAdapter
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.BlogCategory
import br.com.brirebex.sauver.ui.view.blog.card.BlogCategoryCardView

class BlogCategoryAdapter(list: MutableList<BlogCategory>,
                          listener: AdapterItemView<BlogCategory>) : ListAdapter<BlogCategory>(list, listener) {

	class BlogCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val cardView: BlogCategoryCardView = itemView.findViewById(R.id.item_custom_blog_category_card_view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		val adapterPosition = holder.adapterPosition
		// A negative adapter position means the holder is not tied to any item, so binding stops
		// here.
		if (adapterPosition < 0) {
			return
		}

		pages[adapterPosition]?.let {category ->
			(holder as BlogCategoryViewHolder).cardView.categoryName.text = category.name.value
			holder.cardView.setOnClickListener {
				// The click reports the position passed to this bind, not one read when the click
				// happens.
				itemListener?.onItemClick(category, position)
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		return BlogCategoryViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_custom_blog_category_card_view, parent, false))
	}
}
