/*
 * Inflates the single-line exam folder card layout into itself and holds its name text view for
 * callers to set.
 */
package br.com.brirebex.sauver.ui.view.exam.folder.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

class ExamFolderLineCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    lateinit var txtName: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_folder_line_card, this)
        // Looked up after inflate, when the id exists in this view.
        txtName = findViewById(R.id.custom_exam_folder_line_name)
    }
}
