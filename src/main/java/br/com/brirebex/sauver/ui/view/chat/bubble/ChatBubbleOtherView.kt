/*
 * Inflates the "other" chat bubble layout and keeps its message and time text views, plus an hour
 * formatter, for a caller to fill.
 */
package br.com.brirebex.sauver.ui.view.chat.bubble

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ChatBubbleOtherView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var messageText: TextViewPlus
    lateinit var dateText: TextViewPlus
    /**
     * The formatter uses the same hour pattern resource as the "me" bubble, so both sides format
     * times alike. It is read once with the default locale.
     */
    val hourFormat: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault())

    init {
        inflate(context, R.layout.custom_chat_bubble_other, this)
        messageText = findViewById(R.id.custom_chat_bubble_other_message)
        dateText = findViewById(R.id.custom_chat_bubble_other_date)
    }

}
