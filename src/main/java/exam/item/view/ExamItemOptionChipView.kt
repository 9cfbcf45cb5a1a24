/*
 * Wraps one Material chip inflated from a layout and exposes it through a property only this class
 * can set, so callers set the chip's text and colour directly.
 */
package exam.item.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import com.google.android.material.chip.Chip

class ExamItemOptionChipView(context: Context): LinearLayout(context) {

    lateinit var chip: Chip
        private set

    init {
        inflate(context, R.layout.custom_exam_item_option_chip, this)
        findViewById<Chip>(R.id.custom_exam_item_option_chip).also {
            chip = it
        }
    }

}
