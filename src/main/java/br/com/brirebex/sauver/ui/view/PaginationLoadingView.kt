/*
 * Frame layout that inflates the pagination loading layout into itself and holds no state or
 * behavior of its own.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.brirebex.sauver.R

class PaginationLoadingView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.custom_pagination_loading, this)
    }

}
