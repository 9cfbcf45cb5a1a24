/*
 * A LinearLayout that inflates a section header with a title and an optional subtitle, both
 * settable from XML or code. For a value, the subtitle setter shows the subtitle view; for null,
 * it removes the view from the layout with GONE.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.attr.AttrIds
import br.com.brirebex.sauver.R

class MenuSectionProfileView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var titleView: TextView
    private var subtitleView: TextView
    /**
     * Exposes the subtitle TextView directly, so callers can change it without going through
     * subtitle.
     */
    val txtSubtitle: TextView
        get() = subtitleView

    var title: String? = null
        set(value) {

            field = value
            // A null title leaves the previous text shown.
            value?.apply {
                titleView.text = value
            }
        }

    var subtitle: String? = null
        set(value) {

            field = value

            if (value == "") field = null

            value?.apply {

                txtSubtitle.text = value
                this@MenuSectionProfileView.subtitleView.visibility = View.VISIBLE
            } ?: run {
                subtitleView.visibility = View.GONE
            }
        }

    init {

        inflate(context, R.layout.custom_menu_section_profile_view, this)

        this.titleView = this.findViewById(R.id.custom_menu_section_profile_title)
        this.subtitleView = this.findViewById(R.id.custom_menu_section_profile_subtitle)

        if (attrs != null) {

            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.menuSectionProfileView)
            // When an attribute is absent, getString returns null, so a missing subtitle attribute
            // hides the subtitle view.
            this.title = attrArray.getString(1)
            this.subtitle = attrArray.getString(0)
            attrArray.recycle()
        }
    }
}
