/*
 * Inflates the blog card layout into this LinearLayout and binds its name and abstract text views,
 * which callers then fill in.
 */
package br.com.brirebex.sauver.ui.view.blog.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

class BlogCardView(ctx: Context?, attrs: AttributeSet?) : LinearLayout(ctx, attrs) {
    lateinit var blogName: TextViewPlus
    lateinit var blogAbstract: TextViewPlus

    init {
        // Inflation has to come before inflateViews, because both ids are looked up in the layout
        // attached here.
        View.inflate(context, R.layout.custom_blog_card, this)
        this.inflateViews()
    }

    private fun inflateViews() {
        this.blogName = this.findViewById(R.id.custom_blog_name)
        this.blogAbstract = this.findViewById(R.id.custom_blog_abstract)
    }
}
