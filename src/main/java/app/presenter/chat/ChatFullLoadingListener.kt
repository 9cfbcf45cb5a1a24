/*
 * Call listener that shows cmsSender on onOfferRegistered and hides it on onLocalDescriptionSet;
 * errors leave its visibility unchanged.
 */
package app.presenter.chat

import android.view.View
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

class ChatFullLoadingListener(private val view: ChatFullView): CallListener {

    override fun onOfferRegistered() {
        view.cmsSender.visibility = View.VISIBLE
    }

    override fun onLocalDescriptionSet() {
        view.cmsSender.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        // Do nothing
    }

}
