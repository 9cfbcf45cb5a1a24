/*
 * Opens the allow doctor screen, passing the place and the allowed-interaction user as JSON
 * strings under "PLACE" and "ALLOWED_INTERACTION". The context must be an Activity, and navigation
 * is posted to its UI thread.
 */
package app.ui.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.activity.allow.AllowDoctorActivity
import com.google.gson.Gson

internal class OpenAllowDoctorAction(private val context: Context, private val place: Place)  {
    fun openAllowDoctor(user: AllowedInteractionUser) {
        val activity = context as Activity
        // This local shadows the place property, so from here on place means its JSON text, not
        // the Place object.
        val place = Gson().toJson(place)
        val interactionUser = Gson().toJson(user)
        val bundle = Bundle().apply {
            putString("PLACE", place)
            putString("ALLOWED_INTERACTION", interactionUser)
        }
        // Once the activity is finishing, nothing is started.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(bundle, activity, AllowDoctorActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT, false))
        }
    }

}
