/*
 * Inflates the company card layout into this LinearLayout and exposes its image, name, subtitle
 * and phone views so callers can fill them in directly.
 */
package br.com.brirebex.sauver.ui.view.place.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import de.hdodenhof.circleimageview.CircleImageView

class PlaceCompanyCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var image: CircleImageView
    var name: TextViewPlus
    var subtitle: TextViewPlus
    var phone: TextViewPlus

    init {
        // Has to precede the lookups below, which only find these views after inflation.
        View.inflate(context, R.layout.custom_place_company_card, this)

        image = findViewById(R.id.custom_place_company_card_image)
        this.name = findViewById(R.id.custom_place_company_card_name)
        this.subtitle = findViewById(R.id.custom_place_company_card_subtitle)
        this.phone = findViewById(R.id.custom_place_company_card_phone)
    }
}
