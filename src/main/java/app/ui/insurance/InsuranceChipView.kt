/*
 * Wraps one Material chip: init inflates its layout into this LinearLayout and stores the Chip, so
 * chip is set once constructed.
 */
package app.ui.insurance

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import com.google.android.material.chip.Chip

class InsuranceChipView(context: Context) : LinearLayout(context) {

    lateinit var chip : Chip

    init {
        View.inflate(this.context, R.layout.custom_insurance_chip, this)
        this.chip = findViewById(R.id.custom_insurance_chip)
    }
}
