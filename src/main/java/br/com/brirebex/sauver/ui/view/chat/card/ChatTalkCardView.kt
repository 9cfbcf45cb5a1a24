/*
 * Inflates a conversation card layout and keeps its image, name, date, message and alert animation
 * views for a caller to bind. At construction it also reads the stored user from the preference
 * manager. It prepares three formatters from different pattern resources, so a binder can choose
 * one per date.
 */
package br.com.brirebex.sauver.ui.view.chat.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.velrorex.myutils.view.TextViewPlus
import com.airbnb.lottie.LottieAnimationView
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

class ChatTalkCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var civImage: CircleImageView
    lateinit var txtName: TextViewPlus
    lateinit var txtDate: TextViewPlus
    lateinit var txtMessage: TextViewPlus
    lateinit var lotAlert: LottieAnimationView

    /**
     * Read once when the card is created and may be null. If the stored user changes later, an
     * existing card does not see it.
     */
    val user: User? = getPreferenceManager(PreferenceManager.getInstance()).user
    /**
     * Each card builds its own three formatters from string resources and the default locale. They
     * are plain fields, and nothing in this view decides which one applies to a given date.
     */
    val sdHours: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault())
    val sdWeek: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_simple_4), Locale.getDefault())
    val sdDate: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.format_date_simple), Locale.getDefault())

    init {
        inflate(context, R.layout.custom_chat_talk_card, this)
        civImage = findViewById(R.id.custom_chat_talk_card_image)
        txtName = findViewById(R.id.custom_chat_talk_card_name)
        txtDate = findViewById(R.id.custom_chat_talk_card_date)
        txtMessage = findViewById(R.id.custom_chat_talk_card_message)
        lotAlert = findViewById(R.id.custom_chat_talk_card_image_alert)
    }

}
