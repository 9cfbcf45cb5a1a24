/*
 * Offers an incoming telemedicine call, showing the other chat user's name and picture, a credit
 * count, and accept and reject buttons. chatTalk and telemedicineCredit must be set before
 * bindContent runs, because both are lateinit and are read there. Accepting marks accepted,
 * notifies the listener, dismisses, and then opens the call screen with the talk passed as JSON.
 * Rejecting notifies the listener and dismisses. onDismiss tells the listener whether the call was
 * accepted.
 */
package app.dialog.telemedicine

import android.os.Bundle
import android.view.View
import app.dialog.base.BaseDialog
import app.doctor.permission.ChatUserLookup
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineCredit
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

class TelemedicineOnCallDialog : BaseDialog<TelemedicineOnCallDialog>(),
    BaseDialog.DismissCallback {

    lateinit var acceptButton: MaterialButton
    lateinit var rejectButton: MaterialButton
    lateinit var contentView: TextViewPlus
    lateinit var nameView: TextViewPlus
    lateinit var imageView: ImageRoundedView
    lateinit var chatTalk: ChatTalk
    lateinit var telemedicineCredit: TelemedicineCredit
    var listener: TelemedicineOnCallListener? = null
    var accepted = false

    override fun bindContent() {
        val user = ChatUserLookup.findOtherChatUser(chatTalk)
        val content = activity.getString(R.string.dialog_telemedicine_on_call_content)
        // credits is turned into a string and passed as the first argument to String.format on the
        // resource text, e.g. 5 credits are supplied as "5".
        contentView.text = String.format(content, telemedicineCredit.credits.toString())
        imageView.loadImage(null, user.imageUrl)
        nameView.text = user.name
        acceptButton.setOnClickListener {
            // Set before dismissDialog so that the later onDismissed call reports true; rejecting
            // leaves it false.
            accepted = true
            listener?.onAccepted()
            dismissDialog()
            val bundle = Bundle()
            // The next screen reads these extras: the talk as JSON under "CHAT_TALK", and the
            // offer flag set to true.
            bundle.putString("CHAT_TALK", Gson().toJson(chatTalk))
            bundle.putBoolean("TELEMEDICINE_IS_OFFER", true)
            // Navigation is skipped if the activity is already finishing; otherwise the runnable
            // runs on the UI thread after the dialog has been dismissed.
            if (!activity.isFinishing) {
                activity.runOnUiThread(
                    NavigationRunnable(
                        bundle, activity,
                        TelemedicineOnCallActivityTelemedicine::class.java,
                        null, false
                    )
                )
            }
        }
        rejectButton.setOnClickListener {
            // With no listener set, rejecting only dismisses the dialog.
            listener?.onRejected()
            dismissDialog()
        }
    }

    override fun bindViews() {
        imageView = dialog.findViewById(R.id.dialog_inflate_telemedicine_on_call_image) as ImageRoundedView
        contentView = dialog.findViewById(R.id.dialog_inflate_telemedicine_on_call_content) as TextViewPlus
        nameView = dialog.findViewById(R.id.dialog_inflate_telemedicine_on_call_name) as TextViewPlus
        acceptButton = dialog.findViewById(R.id.dialog_inflate_telemedicine_on_call_accept) as MaterialButton
        rejectButton = dialog.findViewById(R.id.dialog_inflate_telemedicine_on_call_reject) as MaterialButton
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_telemedicine_on_call
    }

    override fun onDismiss() {
        listener?.onDismissed(accepted)
    }

    interface TelemedicineOnCallListener {
        fun onRejected()
        fun onDismissed(accept: Boolean)
        fun onAccepted()
    }
}
