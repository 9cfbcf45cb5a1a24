/*
 * A card that inflates its layout once and keeps references to the row container, the status and
 * bookmark images, and the name text. Callers fill it by appending title/subtitle rows and by
 * building reference-range strings for an item's first or second value set. user and
 * bookmarkOnClickListener are holders for callers to set.
 */
package exam.item.view.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.velrorex.myutils.view.TextViewPlus

class ExamItemCardView(context: Context): LinearLayout(context) {

    var bookmarkOnClickListener: OnClickListener? = null

    var user: User? = null

    lateinit var lnlItems: LinearLayout
        private set

    lateinit var imvStatus: ImageView
        private set

    lateinit var imvBookmark: ImageView
        private set

    lateinit var txtName: TextViewPlus
        private set

    init {
        inflate(context, R.layout.custom_exam_item_card, this)
        findViewById<LinearLayout>(R.id.custom_exam_item_card_number_or_text).also {
            lnlItems = it
        }
        findViewById<ImageView>(R.id.custom_exam_item_card_status).also {
            imvStatus = it
        }
        findViewById<ImageView>(R.id.custom_exam_item_card_bookmark).also {
            imvBookmark = it
        }
        findViewById<TextViewPlus>(R.id.custom_exam_item_card_name).also {
            txtName = it
        }
    }

    fun addTextOrNumberItem(title: String, subtitle: String, withMargin: Boolean) { (View.inflate(context, R.layout.template_exam_item_text_or_number, null)).also { view ->
        if(withMargin) view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT).also {
            it.setMargins(it.leftMargin, AndroidUtils.dpToPixels(context, 2).toInt(), it.rightMargin, it.bottomMargin)
        }
        val titleText = view.findViewById<TextViewPlus>(R.id.template_exam_item_text_or_number_title)
        val subtitleText = view.findViewById<TextViewPlus>(R.id.template_exam_item_text_or_number_subtitle)
        titleText.text = title
        subtitleText.text = subtitle
        lnlItems.addView(view)
    }}

    /**
     * A "number" reference prints min and max to two decimals in the default locale. For example,
     * min 3.5, max 10 and unit mg/dL give "3.50 - 10.00 mg/dL" where the decimal mark is a dot.
     * "text" returns the stored text, and any other type returns an empty string.
     */
    fun buildReferenceText(item: ExamItem) = when(item.referenceType) {
        "number" -> if(item.unit != null) String.format("%.2f - %.2f %s", item.referenceMin, item.referenceMax, item.unit) else String.format("%.2f - %.2f", item.referenceMin, item.referenceMax)
        "text" -> item.referenceText.value
        else -> ""
    }

    /**
     * Same rules as buildReferenceText, applied to referenceType2, unit2, referenceMin2,
     * referenceMax2 and referenceText2.
     */
    fun buildReferenceText2(item: ExamItem) = when(item.referenceType2) {
        "number" -> if(item.unit2 != null) String.format("%.2f - %.2f %s", item.referenceMin2, item.referenceMax2, item.unit2) else String.format("%.2f - %.2f", item.referenceMin2, item.referenceMax2)
        "text" -> item.referenceText2.value
        else -> ""
    }

}
