/*
 * Inflates the date bubble layout into this frame and keeps its text view, with a date formatter a
 * caller can use to fill it.
 */
package br.com.brirebex.sauver.ui.view.chat.bubble

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ChatBubbleDateView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var dateText: TextViewPlus
    /**
     * The formatter is built once, at construction, from a pattern string resource and the
     * device's default locale. A later locale change does not update it.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_simple_2), Locale.getDefault())

    init {
        inflate(context, R.layout.custom_chat_bubble_date, this)
        dateText = findViewById(R.id.custom_chat_bubble_date)
    }

}
