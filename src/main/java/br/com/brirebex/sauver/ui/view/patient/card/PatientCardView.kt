/*
 * Inflates a card with a rounded photo, a name and an optional label, then sets the label from a
 * styled attribute at creation. bindPatient sets the type again and loads the patient's photo and
 * full name. setType maps type 2, 3 and 4 to the medical record, orders and prescription strings
 * and shows the label. Any other value hides the label and clears its text.
 */
package br.com.brirebex.sauver.ui.view.patient.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.attr.AttrIds
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.velrorex.myutils.view.TextViewPlus

class PatientCardView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private lateinit var image: ImageRoundedView
    private lateinit var name: TextViewPlus
    private var type = 1
    private lateinit var content: TextViewPlus

    init {
        View.inflate(context, R.layout.custom_patient_card, this)
        findComponents()
        // findComponents has to run first, because setType writes to content, which is lateinit.
        attrs?.let {
            val a = context.obtainStyledAttributes(it, AttrIds.patientCardView)
            // Reads the first attribute of AttrIds.patientCardView and gives 1 when the attribute
            // is absent, which hides the label.
            setType(a.getInt(0, 1))
            a.recycle()
        }
    }

    fun bindPatient(patient: User, type: Int) {

        setType(type)
        image.loadImage(null, patient.photoUrl)
        name.text = patient.fullName

    }

    private fun setType(type: Int) {
        this.type = type
        content?.apply {
            // For example, type 3 shows the medical orders text, while the default type 1 falls to
            // else.
            text = when (this@PatientCardView.type) {
                2 -> {
                    visibility = View.VISIBLE
                    context.getString(R.string.user_card_view_type_medical_record)
                }

                3 -> {
                    visibility = View.VISIBLE
                    context.getString(R.string.user_card_view_type_medical_orders)
                }

                4 -> {
                    visibility = View.VISIBLE
                    context.getString(R.string.user_card_view_type_medical_prescription)
                }

                else -> {
                    visibility = View.GONE
                    ""
                }
            }
        }
    }

    private fun findComponents() {
        image = findViewById(R.id.custom_patient_card_image)
        name = findViewById(R.id.custom_patient_card_name)
        content = findViewById(R.id.custom_patient_card_content)
    }
}
