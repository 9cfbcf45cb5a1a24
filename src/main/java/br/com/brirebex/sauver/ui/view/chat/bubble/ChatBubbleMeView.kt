/*
 * Inflates the "me" chat bubble layout and keeps its message text, time text and viewed icon for a
 * caller to fill. It also holds an hour formatter for the time text.
 */
package br.com.brirebex.sauver.ui.view.chat.bubble

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Locale

class ChatBubbleMeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var messageText: TextViewPlus
    lateinit var dateText: TextViewPlus
    lateinit var viewedIcon: ImageView
    /**
     * The pattern is read from a string resource once, with the default locale. SimpleDateFormat
     * keeps internal state, so share it only on the UI thread.
     */
    val hourFormat: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault())

    /**
     * The lookups below depend on inflate having attached the layout to this view first.
     */
    init {
        inflate(context, R.layout.custom_chat_bubble_me, this)
        messageText = findViewById(R.id.custom_chat_bubble_me_message)
        dateText = findViewById(R.id.custom_chat_bubble_me_date)
        viewedIcon = findViewById(R.id.custom_chat_bubble_me_viewed)
    }

}
