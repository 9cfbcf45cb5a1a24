package app.session

import app.data.callbacks.SingleCallback
import app.observers.ConfigEvent
import br.com.brirebex.sauver.model.firebase.firestore.Config

/**
 * Follows the remote config held by [holder] and publishes a [ConfigEvent] with it whenever the
 * app must stop (maintenance or an old version), so the open screens give way to the stop screen.
 */
class StopAppConfigListener(private val holder: ConfigHolder) : SingleCallback<Config> {

    // The snapshot fills the held config in place; once the screens let it go (null) nothing is sent.
    override fun onItemLoaded(item: Config?) {
        holder.config?.let {
            if (it.isStopApp) {
                ConfigEvent.getInstance().publish(it)
            }
        }
    }

    override fun onError(exception: Exception) {
        // A failed read keeps the last config; the listener stays registered.
    }
}
