/*
 * A LinearLayout that inflates a menu row with a title and an icon, both settable from XML or
 * code. Clicks on the row's root layout go to a MenuCellClickListener built with this view.
 * setOnClickListener only stores its listener, which getClickListener returns.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.attr.AttrIds
import app.presenter.MenuCellClickListener
import br.com.brirebex.sauver.R

class MenuCellProfileView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var rootLayout: RelativeLayout
    private var titleView: TextView
    private var imageView: ImageView
    private var clickListener: OnClickListener? = null

    var title: String? = null
        set(value) {
            field = value
            // A null title leaves the current text in place.
            value?.apply {
                titleView.text = value
            }
        }

    var image: Int? = null
        set(value) {
            field = value
            // A null value falls back to the preference icon.
            this@MenuCellProfileView.imageView.setImageResource(value ?: R.drawable.light_preference_icon)
        }

    init {

        inflate(context, R.layout.custom_menu_cell_profile_view, this)

        this.rootLayout = this.findViewById(R.id.custom_menu_cell_profile_root)
        this.titleView = this.findViewById(R.id.custom_menu_cell_profile_title)
        this.imageView = this.findViewById(R.id.custom_menu_cell_profile_image)

        this.rootLayout.setOnClickListener(MenuCellClickListener(this))

        if (attrs != null) {

            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.menuCellProfileView)
            this.title = attrArray.getString(1)
            this.image = attrArray.getResourceId(0, R.drawable.light_preference_icon)
            attrArray.recycle()
        }
    }

    fun getImvImage(): ImageView {
        return imageView
    }

    /**
     * Overridden to store the listener without registering it with the view, so a tap on this view
     * itself does not invoke it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    fun getClickListener(): OnClickListener? {
        return this.clickListener
    }
}
