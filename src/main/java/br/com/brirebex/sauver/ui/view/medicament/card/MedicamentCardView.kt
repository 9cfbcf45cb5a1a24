/*
 * Renders one Medicament as a card: its child views are looked up once in init, and bind fills
 * them from the model. bind writes every field on each call and resets the substance text and
 * dosage visibility first, so a reused card does not keep values from an earlier medicament.
 */
package br.com.brirebex.sauver.ui.view.medicament.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.text.helpers.TextHelper
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.NumberFormat
import java.util.Locale

class MedicamentCardView(context: Context, attrs: AttributeSet) : FrameLayout (context, attrs) {

    lateinit var txtName: TextViewPlus
    lateinit var txtSubstance: TextViewPlus
    lateinit var txtPresentation: TextViewPlus
    lateinit var txtLaboratory: TextViewPlus
    lateinit var txtPrice: TextViewPlus
    lateinit var txtDosage: TextViewPlus
    lateinit var vStripe: View

    init {
        inflate(context, R.layout.custom_medicament_card, this)

        txtName = findViewById(R.id.custom_medicament_card_name)
        txtSubstance = findViewById(R.id.custom_medicament_card_substance)
        txtPresentation = findViewById(R.id.custom_medicament_card_presentation)
        txtLaboratory = findViewById(R.id.custom_medicament_card_laboratory)
        txtPrice = findViewById(R.id.custom_medicament_card_price)
        txtDosage = findViewById(R.id.custom_medicament_card_dosage)
        vStripe = findViewById(R.id.custom_medicament_card_stripe)
    }

    fun bind(medicament: Medicament) {
        txtName.text = TextHelper.capitalize(medicament.name)

        // Cleared first so that a null substance leaves the line empty; semicolons become comma
        // separators, so "a;b" becomes "a, b".
        txtSubstance.text = null
        medicament.substance?.let {
            txtSubstance.text = it.replace(";", ", ")
        }

        txtPresentation.text = medicament.presentation
        txtLaboratory.text = medicament.laboratory

        // Formats in Brazilian reais, so 12.5 becomes R$ 12,50.
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        txtPrice.text = currencyFormat.format(medicament.price)

        // Hidden by default and shown only when a dosage exists, placed into the
        // patient_medicament_dosage format string.
        txtDosage.visibility = View.GONE
        medicament.dosage?.let {
            txtDosage.visibility = View.VISIBLE
            txtDosage.text = String.format(context.getString(R.string.patient_medicament_dosage), it)
        }

        // Exact string matches pick the stripe color: one label gives black, the two red labels
        // give stripe_red, and any other value, including null, gives white.
        val stripeColor = when(medicament.stripe) {
            "Tarja Preta" -> {
                R.color.black
            }
            "Tarja Vermelha", "Tarja Vermelha sob restri\u00e7\u00e3o" -> {
                R.color.stripe_red
            }
            else -> {
                R.color.white
            }
        }

        vStripe.setBackgroundColor(ContextCompat.getColor(context, stripeColor))
    }


}
