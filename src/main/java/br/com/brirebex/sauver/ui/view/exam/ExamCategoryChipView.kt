/*
 * Wraps one Material Chip, stores the object it stands for in any, and shows it as selected or not
 * by its background colour. A click listener set on this wrapper is kept and called only when the
 * inner chip is tapped. The tapped chip is passed as the view.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import com.google.android.material.chip.Chip

class ExamCategoryChipView: LinearLayout {

    lateinit var chip: Chip
    lateinit var any: Any
    private var clickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView()
    }
    
    fun setupView() {
        inflate(context, R.layout.custom_exam_category_chip, this)
        chip = findViewById(R.id.custom_exam_category_chip)
        // The lambda reads clickListener at click time, so a listener set after setupView still
        // works. With none set, taps do nothing.
        chip.setOnClickListener { view -> clickListener?.onClick(view) }
    }

    fun bind(examCategory: ExamCategory) {
        this.any = examCategory
        // The label is the category's name.value. Call bind before anything reads any.
        this.chip.text = examCategory.name.value
    }
    
    /**
     * The two states differ only in the chip's background colour resource.
     */
    fun setSelectedState(isSelected: Boolean) {
        if (isSelected) {
            chip.setChipBackgroundColorResource(R.color.colorTertiary)
        } else {
            chip.setChipBackgroundColorResource(R.color.colorPrimaryDark)
        }
    }

    /**
     * The listener is stored rather than attached to this layout. So taps on the wrapper outside
     * the chip are not handled, and only inner chip taps reach l.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

}
