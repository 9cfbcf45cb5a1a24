/*
 * Inflates the doctor information layout into this LinearLayout and keeps its image, name and
 * subtitle views as properties for callers to fill; onAction just stores a CallListener.
 */
package br.com.brirebex.sauver.ui.view.place

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import de.hdodenhof.circleimageview.CircleImageView

class PlaceDoctorInformationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onAction: CallListener? = null
    var image: CircleImageView
    var name: TextViewPlus
    var subtitle: TextViewPlus

    init {
        // Inflation comes first because the findViewById lookups below only find these views once
        // the layout is attached under this view.
        View.inflate(context, R.layout.custom_place_doctor_information, this)

        image = findViewById(R.id.custom_place_doctor_information_image)
        this.name = findViewById(R.id.custom_place_doctor_information_name)
        this.subtitle = findViewById(R.id.custom_place_doctor_information_subtitle)
    }
}
