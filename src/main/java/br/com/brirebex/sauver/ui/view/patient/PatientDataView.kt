/*
 * Inflates a patient details layout into this frame and keeps its gender, birth, email and phone
 * text views for callers to fill directly. It also keeps a date formatter built from a string
 * resource pattern and the device locale, and notInformedText returns the resource text used for
 * values that are missing.
 */
package br.com.brirebex.sauver.ui.view.patient

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class PatientDataView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    lateinit var gender: TextViewPlus
    lateinit var birth: TextViewPlus
    lateinit var email: TextViewPlus
    lateinit var phone: TextViewPlus
    lateinit var dateFormat: SimpleDateFormat

    /**
     * Inflation has to come before findComponents, because the lookups search the children that
     * inflation adds.
     */
    init {
        View.inflate(context, R.layout.custom_patient_data, this)
        findComponents()
    }

    private fun findComponents() {
        gender = findViewById(R.id.custom_patient_data_gender)
        birth = findViewById(R.id.custom_patient_data_birth)
        email = findViewById(R.id.custom_patient_data_email)
        phone = findViewById(R.id.custom_patient_data_phone)

        dateFormat = SimpleDateFormat(context.getString(R.string.format_date_simple), Locale.getDefault())
    }

    fun notInformedText(): String {
        return context.getString(R.string.not_informed)
    }
}
