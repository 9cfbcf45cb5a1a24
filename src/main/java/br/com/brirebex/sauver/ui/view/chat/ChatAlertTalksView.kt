/*
 * Shows a chat alert in one of two layouts, chosen once from a styled attribute at construction:
 * type 1 is a text with an icon, and type 2 is a panel with a new-message button. The unread state
 * is read from the chat notification manager when the views are bound. While the view is attached
 * to a window it observes NewTalkMessageEvent, and each Boolean it pushes through update switches
 * either the icon and text or the button's visibility. For a layout type other than 1 or 2,
 * neither the visibility nor the state is touched.
 */
package br.com.brirebex.sauver.ui.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout

import app.attr.AttrIds
import app.observers.NewTalkMessageEvent
import app.session.ChatNotificationManager

import br.com.brirebex.sauver.R
import br.com.velrorex.myutils.view.TextViewPlus

import java.util.Observable
import java.util.Observer

class ChatAlertTalksView(ctx: Context, attrs: AttributeSet?) :
        FrameLayout(ctx, attrs), Observer {
    /**
     * Defaults to 1 when there are no attributes or the attribute is absent. Changing it later
     * does not redo the visibility set in inflateViews; it only affects later setNewTalkState
     * calls.
     */
    var layoutType = 1
    private lateinit var txtAlert: TextViewPlus
    private lateinit var rltType2: RelativeLayout
    private lateinit var ibtType2NewMessage: ImageButton

    init {
        View.inflate(context, R.layout.custom_chat_alert_talk_message, this)
        if (attrs != null) {
            // Index 0 is the first entry of the AttrIds.chatAlertTalksView array, and recycle
            // releases the TypedArray once it is read.
            val a = context.obtainStyledAttributes(attrs, AttrIds.chatAlertTalksView)
            layoutType = a.getInt(0, 1)
            a.recycle()
        }
        // Runs after layoutType is read, because inflateViews branches on it.
        this.inflateViews()
    }

    fun getTxtAlert() = txtAlert

    private fun inflateViews() {
        this.txtAlert = this.findViewById(R.id.custom_chat_alert_talk_type_1)
        this.rltType2 = this.findViewById(R.id.custom_chat_alert_talk_type_2)
        this.ibtType2NewMessage =
                this.findViewById(R.id.custom_chat_alert_talk_type_2_new)
        when (layoutType) {
            1 -> {
                this.rltType2.visibility = View.GONE
                this.txtAlert.visibility = View.VISIBLE
            }
            2 -> {
                this.txtAlert.visibility = View.GONE
                this.rltType2.visibility = View.VISIBLE
            }
        }
        // The initial state is taken from the manager, since events sent before this view observes
        // them are not received.
        val hasUnread = ChatNotificationManager.getInstance().hasUnread
        setNewTalkState(hasUnread)
    }

    fun setAlertIcon(res: Int) {
        // Only the start drawable is set; the zeros clear the other three positions.
        this.txtAlert.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
        this.txtAlert.compoundDrawablePadding =
                context.resources.getDimension(R.dimen.spacing_small).toInt()
    }

    /**
     * For type 1, true shows the alert icon with the new-message text, and false shows the idle
     * icon with the plain text; for type 2 only the button's visibility changes.
     */
    fun setNewTalkState(yes: Boolean) {
        when (layoutType) {
            1 -> {
                if (yes) {
                    this.setAlertIcon(R.drawable.ic_chat_alert)
                    this.txtAlert.text =
                            context.getText(R.string.chat_alert_new_talk_message)
                } else {
                    this.setAlertIcon(R.drawable.ic_talkiconidle_light)
                    this.txtAlert.text = context.getText(R.string.chat_alert_talk_message)
                }
            }
            2 -> {
                if (yes) {
                    this.ibtType2NewMessage.visibility = View.VISIBLE
                } else {
                    this.ibtType2NewMessage.visibility = View.GONE
                }
            }
        }
    }

    /*
     *  ----------------------------------------
     *  Override
     *  ----------------------------------------
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added here and removed on detach, so the singleton event does not keep a detached view.
        NewTalkMessageEvent.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        NewTalkMessageEvent.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    override fun update(o: Observable?, arg: Any?) {
        // Updates from other observables, or with a non-Boolean argument, are ignored.
        if (o is NewTalkMessageEvent && arg is Boolean) {
            setNewTalkState(arg)
        }
    }

}
