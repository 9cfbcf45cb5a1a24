/*
 * Forwards clicks to the cell's listener as read at click time; if none is set, nothing happens.
 */
package app.presenter

import android.view.View
import br.com.brirebex.sauver.ui.view.MenuCellProfileView

class MenuCellClickListener(
    private val menuCell: MenuCellProfileView
) : View.OnClickListener {

    override fun onClick(v: View) {
        menuCell.getClickListener()?.onClick(v)
    }
}
