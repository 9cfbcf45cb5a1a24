/*
 * Passes the stored link to AndroidUtils.dial when the company card is tapped; the card's context
 * is cast to Activity, so it must be one.
 */
package app.ui.places.card

import android.app.Activity
import android.view.View
import app.util.AndroidUtils
import br.com.brirebex.sauver.ui.view.place.card.PlaceCompanyCardView

class PlaceCompanyClickListener(
    private val link: String,
    private val card: PlaceCompanyCardView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AndroidUtils.dial(card.context as Activity, link)
    }
}
