/*
 * Inflates the blog category card layout into this LinearLayout and exposes its single category
 * name text view for callers to fill in.
 */
package br.com.brirebex.sauver.ui.view.blog.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

class BlogCategoryCardView(ctx: Context?, attrs: AttributeSet?) : LinearLayout(ctx, attrs) {
    lateinit var categoryName: TextViewPlus

    init {
        // Must run before inflateViews, whose lookup depends on this layout being attached.
        View.inflate(context, R.layout.custom_blog_category_card, this)
        this.inflateViews()
    }

    private fun inflateViews() {
        this.categoryName = this.findViewById(R.id.custom_blog_category_name)
    }
}
