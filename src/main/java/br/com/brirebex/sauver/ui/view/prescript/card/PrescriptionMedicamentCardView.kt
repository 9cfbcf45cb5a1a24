/*
 * This frame inflates the prescription medicament layout into itself and exposes the nested
 * medicament card and the delete icon, so callers can fill the card and attach their own delete
 * handling.
 */
package br.com.brirebex.sauver.ui.view.prescript.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.medicament.card.MedicamentCardView

class PrescriptionMedicamentCardView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    lateinit var mcvMedicament: MedicamentCardView
    lateinit var imvDelete: ImageView

    init {
        // Because this view is passed as the root, the layout's children attach directly to the
        // frame.
        inflate(context,R.layout.custom_prescription_medicament_card,this)
        this.mcvMedicament = findViewById(R.id.custom_prescription_medicament_card_medicament)
        this.imvDelete = findViewById(R.id.custom_prescription_medicament_card_delete)
    }

}
