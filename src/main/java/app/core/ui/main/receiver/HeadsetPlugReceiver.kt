package app.core.ui.main.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.auth.callback.ActionCallback

/**
 * Receives android.intent.action.HEADSET_PLUG: an unplugged headset (state 0) reports onSuccess,
 * a plugged one (state 1) onFailure.
 */
class HeadsetPlugReceiver(private val callback: ActionCallback) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getIntExtra("state", -1)) {
            0 -> callback.onSuccess()
            1 -> callback.onFailure()
        }
    }
}
