/*
 * Reports a click on an exam item card to the card view's onAction, passing the item and its
 * current bookmarked flag.
 */
package exam.item.view.card

import android.view.View
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.ui.view.exam.valuated.card.ExamSectionItemCardView

class ExamItemCardClickListener(private val view: ExamSectionItemCardView, private val item: ExamItem) : View.OnClickListener {

    override fun onClick(v: View) {
        view.onAction?.onItemAction(item, item.bookmarked)
    }

}
