/*
 * Enables the send button when the text box holds any character and disables it when empty; null
 * text changes nothing.
 */
package app.presenter.chat

import android.text.Editable
import android.text.TextWatcher
import br.com.brirebex.sauver.ui.view.chat.ChatMessageSenderView

class MessageTextWatcher(private val view: ChatMessageSenderView): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {
            // Any character counts, so a single space still enables sending.
            if (it.toString() != "") {
                view.setSendEnabled(true)
            } else {
                view.btnSender.isEnabled = false
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Do nothing
    }
}
