/*
 * Inflates the exam folder card layout into itself and holds its name and count text views for
 * callers to fill.
 */
package br.com.brirebex.sauver.ui.view.exam.folder.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

class ExamFolderCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    lateinit var txtName: TextViewPlus
    lateinit var txtCount: TextViewPlus

    init {
        inflate(context, R.layout.custom_exam_folder_card, this)

        // Lookups must follow inflate, since these ids exist only once the layout is attached.
        txtName = findViewById(R.id.custom_exam_folder_name)

        txtCount = findViewById(R.id.custom_exam_folder_count)
    }
}
