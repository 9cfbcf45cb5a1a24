/*
 * Inflates a place header layout and exposes its views (image, texts, phone and insurance
 * sections, call and chat buttons) as properties for callers to fill. The Place being shown is
 * kept in place, and pinPlaceholder reads it to choose a pin drawable, so place has to be assigned
 * before that getter is used.
 */
package br.com.brirebex.sauver.ui.view.place

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.chip.ChipGroup
import de.hdodenhof.circleimageview.CircleImageView

class PlaceHeadView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Unset after construction; reading it, directly or through pinPlaceholder, before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var place: Place
    var onAction: CallListener? = null
    var image: CircleImageView
    var name: TextViewPlus
    var subtitle: TextViewPlus
    var address: TextViewPlus
    var phone: TextViewPlus
    var phoneLayout: LinearLayout
    var insuranceLayout: LinearLayout
    var insuranceGroup: ChipGroup
    var call: ButtonApp
    var chat: ButtonApp

    /**
     * A doctor gets the doctor pin drawable; any place whose isDoctor is false gets the clinic
     * pin.
     */
    val pinPlaceholder: Int
        get() = if (place.isDoctor) R.drawable.pin_placeholder_doctor else R.drawable.pin_placeholder_clinic

    init {
        // Must run before the lookups below, since these views only exist once the layout is
        // inflated into this view.
        View.inflate(context, R.layout.custom_place_information, this)

        image = findViewById(R.id.custom_place_information_image)
        this.name = findViewById(R.id.custom_place_information_name)
        this.subtitle = findViewById(R.id.custom_place_information_subtitle)
        this.address = findViewById(R.id.custom_place_information_address)
        this.phone = findViewById(R.id.custom_place_information_phone)

        phoneLayout = findViewById(R.id.custom_place_information_l_phone)
        insuranceLayout = findViewById(R.id.custom_place_information_l_insurance)
        insuranceGroup = findViewById(R.id.custom_place_information_insurance_group)

        call = findViewById(R.id.custom_place_information_call)
        chat = findViewById(R.id.custom_place_information_chat)
    }
}
