/*
 * A SwipeRefreshLayout whose progress spinner is drawn in the app's tertiary color, set once when
 * the layout is constructed.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brirebex.sauver.R

class CustomSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    init {

        setColorSchemeColors(ContextCompat.getColor(context, R.color.colorTertiary))
    }
}
