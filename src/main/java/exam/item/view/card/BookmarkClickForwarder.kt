/*
 * Forwards clicks to the bookmarkOnClickListener the card holds at click time, if any.
 */
package exam.item.view.card

import android.view.View

class BookmarkClickForwarder(private val card: ExamItemCardView): View.OnClickListener {

    override fun onClick(v: View) { card.bookmarkOnClickListener?.onClick(v) }

}
