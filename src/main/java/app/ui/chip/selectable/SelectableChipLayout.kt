/*
 * A LinearLayout that inflates one Material chip and keeps a toggled selected state for a value of
 * type T. updateSelection flips chipSelected and recolors the chip. It then reports the new state
 * for selectedValue to the listener, unless the caller asks it not to.
 */
package app.ui.chip.selectable

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import com.google.android.material.chip.Chip

class SelectableChipLayout<T>(context: Context) : LinearLayout(context) {

    interface SelectionListener<T> {
        fun onSelectionChanged(value: T, selected: Boolean)
    }

    /**
     * Must be non-null for any toggle to reach the listener.
     */
    var selectedValue    : T?                      = null
    var chipSelected     : Boolean                 = false
    var listener         : SelectionListener<T>?   = null

    lateinit var chip: Chip

    init {
        View.inflate(context, R.layout.custom_selectable_chip, this)
        chip = findViewById(R.id.custom_selectable_chip)
    }

    /**
     * Passing true flips the state and recolors the chip without calling the listener. The
     * listener is also skipped while selectedValue is null. Example: starting unselected, a click
     * from SelectableChipClickListener sets chipSelected to true, applies colorPrimaryDark and
     * reports (selectedValue, true).
     */
    fun updateSelection(setListener: Boolean) {
        chipSelected = !chipSelected

        when(chipSelected) {
            true -> {
                chip.setChipBackgroundColorResource(R.color.colorPrimaryDark)
            }

            false -> {
                chip.setChipBackgroundColorResource(R.color.gray_10)
            }
        }

        if(!setListener && selectedValue != null) {
            listener?.onSelectionChanged(selectedValue!!, chipSelected)
        }


    }
}
