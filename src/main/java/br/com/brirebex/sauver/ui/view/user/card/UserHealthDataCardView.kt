/*
 * Health-data card view that inflates its layout during construction and exposes the image, value
 * and name views. Callers fill these views in directly, since the class binds no data itself.
 */
package br.com.brirebex.sauver.ui.view.user.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

@SuppressLint("ViewConstructor")
class UserHealthDataCardView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    //region VARIABLES
    lateinit var imvImage: ImageView
    lateinit var txtValue: TextViewPlus
    lateinit var txtName: TextViewPlus
    //endregion

    //region XML Create View
    private fun init() {
        //Inflate
        val view: View = inflate(context, R.layout.custom_user_health_data_card, this)

        //FIND UI
        imvImage = view.findViewById(R.id.custom_user_health_data_card_image)
        txtValue = view.findViewById(R.id.custom_user_health_data_card_value)
        txtName = view.findViewById(R.id.custom_user_health_data_card_name)
    }

    /**
     * The public lateinit views are assigned here, so callers can use them right after
     * construction.
     */
    init {
        init()
    }
    //endregion
}
