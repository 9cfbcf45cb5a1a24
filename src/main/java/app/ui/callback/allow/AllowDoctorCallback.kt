/*
 * Handles the result of allowing a doctor: both paths close the waiting dialog first. Started for
 * a result, the screen returns the place and any requested permission user as JSON; otherwise it
 * opens a chat for the place. Either way the screen then closes.
 */
package app.ui.callback.allow

import android.app.Activity
import android.content.Intent
import app.data.callbacks.ItemCallback
import app.dialog.alert.SimpleAlertDialog
import app.ui.actions.ChatLauncher
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.ui.activity.allow.AllowDoctorActivity
import com.google.gson.Gson

class AllowDoctorCallback(private val activity: AllowDoctorActivity) : ItemCallback<AllowedInteractionUser> {

    override fun onError(e: Exception?) {
        activity.hideProgress()
        // On error the screen stays open; dismissing the dialog only sets a cancelled result when
        // started for a result.
        activity.createErrorDialog(e, object : SimpleAlertDialog.SimpleAlertListener {
            override fun onDismissed(cancelled: Boolean) {
                if (activity.forResult) {
                    activity.setResult(Activity.RESULT_CANCELED)
                }
            }
        })
    }

    override fun onSuccess(result: AllowedInteractionUser?) {
        val allowedInteractionUser = result as AllowedInteractionUser?
        activity.hideProgress()

        if (activity.forResult) {
            val returnIntent = Intent()
            returnIntent.putExtra("PLACE", Gson().toJson(activity.place))

            val permissionUser = activity.requestPermissionUser
            // The permission user is optional; without it the result carries only PLACE.
            if (permissionUser != null) {
                returnIntent.putExtra("REQUEST_PERMISSION_USER", Gson().toJson(permissionUser))
            }
            activity.setResult(Activity.RESULT_OK, returnIntent)
        } else {
            ChatLauncher.startChat(activity, activity.place, true)
        }

        activity.finishWithAnimation()
    }
}
