/*
 * Task callback that, when the task succeeds, posts message 7 carrying the chat talk to the
 * incoming-call service unless that service is stopping. Errors are ignored.
 */
package app.notification

import app.util.AndroidUtils
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.service.CallInComingNotificationService

class CallNotificationTask  constructor(private val service: CallInComingNotificationService, private val talk: ChatTalk) :
    AndroidUtils.TaskCallback {
    override fun onSuccess(): Boolean {
        if(!service.isStopping) {
            CallInComingNotificationService.postMessage(service, 7, obj = talk)
        }
        return true
    }

    override fun onError(e: Exception) {
    }
}
