/*
 * Call listener for the full chat view that passes only errors on to the view's action listener;
 * the other two events are ignored.
 */
package app.presenter.chat

import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

class ChatFullErrorForwarder(private val view: ChatFullView): CallListener {

    override fun onOfferRegistered() {
        // Do nothing
    }

    override fun onLocalDescriptionSet() {
        // Do nothing
    }

    override fun onError(e: Exception) {
        view.onAction?.onError(e)
    }

}
