/*
 * Compound view that inflates a title and subtitle layout and fills it from XML attributes. The
 * init block looks up the two text views first, because the title and subtitle setters write into
 * them.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import br.com.brirebex.sauver.R

class MenuSectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var title: String? = null
        set(value) {
            field = value
            value?.let{ txtTitle.text = value }
        }

    var subtitle: String? = null
        set(value) {
            // An empty string is stored as null in the backing field.
            field = if(value == "") null else value
            // A non-null subtitle is shown. Null hides the view with GONE, so it takes no space in
            // the layout.
            value?.let {
                txtSubtitle.text = value
                txtSubtitle.visibility = View.VISIBLE
            }?: let { txtSubtitle.visibility = View.GONE }
        }

    var titleDrawableStart = 0

    lateinit var txtTitle: TextView
    lateinit var txtSubtitle: TextView

    init {
        inflate(context, R.layout.custom_menu_section_view, this)
        // Both text views must be assigned before the setters below run; reading a lateinit field
        // before assignment throws.
        txtTitle = findViewById(R.id.custom_menu_section_title)
        txtSubtitle = findViewById(R.id.custom_menu_section_subtitle)
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MenuSectionView)
            // Styleable indices: 0 = subtitle, 1 = title, 2 = title drawable
            title = a.getString(1)
            subtitle = a.getString(0)
            titleDrawableStart =
                a.getResourceId(2, 0)
            a.recycle()
        }
        // The resource id defaults to 0 when the attribute is absent, so only a positive id adds a
        // start drawable to the title.
        if (titleDrawableStart > 0){
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(titleDrawableStart, 0, 0, 0)
            txtTitle.compoundDrawablePadding = context.resources.getDimension(R.dimen.spacing_small).toInt()
        }
    }


}
