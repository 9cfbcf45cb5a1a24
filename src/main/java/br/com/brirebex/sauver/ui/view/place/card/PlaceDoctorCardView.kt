/*
 * Inflates the doctor card layout and exposes its image, name, subtitle and the chat and call text
 * views as properties for callers to fill in.
 */
package br.com.brirebex.sauver.ui.view.place.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import de.hdodenhof.circleimageview.CircleImageView

class PlaceDoctorCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var image: CircleImageView
    var name: TextViewPlus
    var subtitle: TextViewPlus
    var chat: TextViewPlus
    var call: TextViewPlus

    /**
     * Returns the same view as chat, not a separate one, so changes through either name affect one
     * view.
     */
    val txtChat: TextViewPlus
        get() = this.chat

    init {
        // Has to precede the lookups below, which only find these views after inflation.
        View.inflate(context, R.layout.custom_place_doctor_card, this)

        image = findViewById(R.id.custom_place_doctor_card_image)
        this.name = findViewById(R.id.custom_place_doctor_card_name)
        this.subtitle = findViewById(R.id.custom_place_doctor_card_subtitle)
        this.chat = findViewById(R.id.custom_place_doctor_card_chat)
        this.call = findViewById(R.id.custom_place_doctor_card_call)
    }
}
