package app.presenter.allow

import app.data.callbacks.ItemCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.ui.view.allow.AllowedesDoctorsView

class DisallowCallback(private val view: AllowedesDoctorsView, private val index: Int) : ItemCallback<AllowedInteractionUser> {

    /**
     * index is the place's position when the removal was confirmed, so the list must not shift
     * before this runs.
     */
    override fun onSuccess(item: AllowedInteractionUser?) {
        (item as AllowedInteractionUser)
        view.adapter?.removeItemAt(index)
        view.onAction?.onOfferRegistered()
    }

    /**
     * This closes the onLocalDescriptionSet call even when the disallow fails.
     */
    override fun onError(e: Exception) {
        view.onAction?.onOfferRegistered()
        view.onAction?.onError(e)
    }

}
