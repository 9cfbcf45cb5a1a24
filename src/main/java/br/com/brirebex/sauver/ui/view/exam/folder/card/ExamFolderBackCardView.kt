/*
 * Compound view that inflates the exam folder back-card layout into itself on construction and
 * exposes nothing else.
 */
package br.com.brirebex.sauver.ui.view.exam.folder.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.com.brirebex.sauver.R

class ExamFolderBackCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.custom_exam_folder_back_card, this)
    }
}
