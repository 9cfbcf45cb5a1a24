/*
 * Handles the result of the allowed-interaction lookup. On success it signals the listener, then
 * opens the chat when the user wasFound and isIdDoctorAllowed accepts the place id. Otherwise it
 * opens the allow doctor screen with that user. On error it signals the listener and forwards the
 * exception.
 */
package app.ui.actions

import app.telemedicine.callback.CallListener
import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place

internal class AllowCheckCallback(
        private val listener: CallListener?,
        private val place: Place,
        private val open: OpenChatAction,
        private val openDoctor: OpenAllowDoctorAction) : ItemCallback<AllowedInteractionUser> {

    override fun onSuccess(model: AllowedInteractionUser) {
        val user = model as AllowedInteractionUser

        // Both outcomes call onOfferRegistered, so the listener hears it before either navigation.
        listener?.onOfferRegistered()

        if (user.wasFound && user.isIdDoctorAllowed(place.id))
            open.openChat()
        else
            openDoctor.openAllowDoctor(user)

    }

    override fun onError(e: Exception) {
        listener?.apply {
            onOfferRegistered()
            onError(e)
        }
    }

}
