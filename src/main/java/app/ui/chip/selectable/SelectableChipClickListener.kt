/*
 * Click listener that toggles its SelectableChipLayout and lets the layout notify its
 * SelectionListener.
 */
package app.ui.chip.selectable

import android.view.View

class SelectableChipClickListener(private val layout: SelectableChipLayout<*>): View.OnClickListener {

    override fun onClick(v: View?) {
        layout.updateSelection(false)
    }

}
