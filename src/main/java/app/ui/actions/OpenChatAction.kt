/*
 * Opens the chat messages screen for a place, sending the place as JSON under "PLACE" and the
 * isDoctor flag under "IS_DOCTOR".
 */
package app.ui.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.activity.chat.ChatMessagesActivity
import com.google.gson.Gson

internal class OpenChatAction(private val context: Context, private val place: Place, private val isDoctor: Boolean) {
    fun openChat() {
        // Casting throws ClassCastException unless the context is an Activity.
        val activity = context as Activity
        val bundle = Bundle()
        bundle.putString("PLACE", Gson().toJson(place))
        bundle.putBoolean("IS_DOCTOR", isDoctor)
        // When the activity is finishing the chat is not opened, and the caller gets no signal of
        // that.
        if (!activity.isFinishing) {
            activity.runOnUiThread(NavigationRunnable(bundle, activity, ChatMessagesActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT, false))
        }
    }
}
