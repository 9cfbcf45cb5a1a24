/*
 * Inflates a card layout for an allowed doctor and exposes its image, name and delete icon as
 * public views, so the owner can fill them in and attach listeners.
 */
package br.com.brirebex.sauver.ui.view.allow.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.velrorex.myutils.view.TextViewPlus

class AllowDoctorCardView : FrameLayout {

    // region: Variables
    lateinit var image: ImageRoundedView
    lateinit var name : TextViewPlus
    lateinit var imvDelete : ImageView
    // endregion

    // region: Constructors
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.custom_allow_doctor_card, this)

        image     = findViewById(R.id.custom_allow_doctor_card_image)
        name      = findViewById(R.id.custom_allow_doctor_card_name)
        imvDelete = findViewById(R.id.custom_allow_doctor_card_delete)
    }
    // endregion
}
