package app.doctor.permission

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Saves the push token once the token task succeeds. [instance] is the shared listener.
 */
internal class PushTokenListener : OnCompleteListener<String?> {
    /**
     * A failed token task and a null token are dropped without any report.
     */
    override fun onComplete(task: Task<String?>) {
        if (!task.isSuccessful) return
        task.result?.let { saveDeviceToken(it) }
    }

    companion object {
        @JvmField
        val instance: PushTokenListener = PushTokenListener()
    }
}
