/*
 * Handles a loaded health data history for a user view. It first calls onOfferRegistered on the
 * view's action, then, if a history was found, opens the history screen with the history passed as
 * JSON. On an error it makes the same first call and then passes the error to onError.
 */
package app.ui.user.head

import android.app.Activity
import android.os.Bundle
import app.data.callbacks.ItemCallback
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import br.com.brirebex.sauver.ui.activity.healthdata.HealthDataHistoryActivity
import br.com.brirebex.sauver.ui.view.user.UserHealthDatasView
import com.google.gson.Gson

class HealthDataHistoryCallback(val view: UserHealthDatasView) : ItemCallback<HealthDataHistory> {

    override fun onError(e: Exception) {
        // Called before onError, which matches the success path, so both outcomes make the same
        // first call.
        view.onAction?.onOfferRegistered()    
        view.onAction?.onError(e)
    }

    override fun onSuccess(model: HealthDataHistory) {
        val healthDataHistory = model as HealthDataHistory
        view.onAction?.onOfferRegistered()
        if(healthDataHistory.wasFound){
            val bundle = Bundle()
            // The history goes in as a Gson JSON string under the key HEALTH_DATA_HISTORY, and the
            // opened screen must read it back with that same key.
            bundle.putString("HEALTH_DATA_HISTORY", Gson().toJson(healthDataHistory))
            // The view's context must be an Activity, or this cast throws.
            val activity = view.context as Activity
            // A finishing activity gets no navigation. When no history was found, nothing follows
            // onOfferRegistered.
            if (!activity.isFinishing) {
                activity.runOnUiThread(
                    NavigationRunnable(
                        bundle,
                        activity,
                        HealthDataHistoryActivity::class.java,
                        AnimationType.FROM_LEFT_TO_RIGHT,
                        false
                    )
                )
            }
        }
    }
}
