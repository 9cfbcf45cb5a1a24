package app.ui.actions

import android.content.Context
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place

/**
 * If the user is not allowed to interact with the place, the allow doctor screen is opened.
 * Otherwise the chat is started.
 */

class ChatLauncher {

    companion object {

        fun startChat(context: Context, place: Place, skipAllowCheck: Boolean = false, isDoctor: Boolean = false, listener: CallListener? = null) {
            listener?.onLocalDescriptionSet()

            val open = OpenChatAction(context, place, isDoctor)
            val openDoctor = OpenAllowDoctorAction(context, place)

            // Skipping the check opens the chat directly; the listener still gets both callbacks
            // in the same order.
            if (skipAllowCheck) {
                listener?.onOfferRegistered()
                open.openChat()
                return
            }

            // Otherwise AllowCheckCallback chooses between the chat and the allow doctor screen.
            AllowedInteractionUser()
                    .myAllowedes(AllowCheckCallback(listener, place, open, openDoctor))
        }


    }
}
