/*
 * Selects a bottom bar tab by the index in the pair's first value, which must be a Number or the
 * cast throws.
 */
package app.presenter

import android.view.View
import br.com.brirebex.sauver.ui.view.BottomBarNavigationView

class BottomBarItemClickListener(
    private val barView: BottomBarNavigationView,
    private val tabItem: Pair<*, *>
) : View.OnClickListener {

    override fun onClick(v: View) {
        val index = (tabItem.first as Number).toInt()
        barView.select(index)
    }
}
