/*
 * A LinearLayout that inflates a search field layout and exposes its EditTextEasyView as
 * edeSearch, whose hint follows the hint property.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.attr.AttrIds
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.EditTextEasyView

class EditSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The initializer stores the default without running the setter. The isInitialized check lets
     * the setter run before edeSearch is assigned. When attrs is null, the default is never copied
     * into edeSearch.
     */
    var hint: String = Application.getInstance().appContext.getString(R.string.filter)
        set(mHint) {
            field = mHint
            if (this::edeSearch.isInitialized) edeSearch.hint = mHint
        }
    lateinit var edeSearch: EditTextEasyView
        private set

    init {

        inflate(context, R.layout.custom_edit_search, this)

        edeSearch = this.findViewById(R.id.edit_search)

        if (attrs != null) {
            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.editSearchView)
            this.hint = attrArray.getString(0) ?: context.getString(R.string.filter)
            attrArray.recycle()
        }
    }
}
