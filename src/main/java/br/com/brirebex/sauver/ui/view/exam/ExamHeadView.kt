/*
 * Inflates the exam header layout and keeps its image, name and date views for a caller to fill,
 * along with a date formatter for the date text.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ExamHeadView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var imvImage: ImageView
    lateinit var txtName: TextViewPlus
    lateinit var txtDate: TextViewPlus
    /**
     * Unlike the chat views, the pattern is read through Application.getInstance().appContext, not
     * through this view's context. So it resolves against the application's resources.
     */
    val dateFormat: SimpleDateFormat =
        SimpleDateFormat(Application.getInstance().appContext.getString(R.string.format_date_simple_3), Locale.getDefault())

    init {
        inflate(context, R.layout.custom_exam_head, this)
        imvImage = findViewById(R.id.custom_exam_head_image)
        txtName = findViewById(R.id.custom_exam_head_name)
        txtDate = findViewById(R.id.custom_exam_head_date)
    }

}
