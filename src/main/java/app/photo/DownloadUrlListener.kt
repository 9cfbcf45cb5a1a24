/*
 * Completion listener that passes the download URI to the callback as a string. A failed task
 * reports its exception, and a successful task without a URI reports null.
 */
package app.photo

import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class DownloadUrlListener<TResult> constructor(private val callback: UrlCallback?) : OnCompleteListener<Uri> {

    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            val downloadUri = task.result
            if(downloadUri == null) {
                callback?.onError(null)
                return
            }
            callback?.onUrlReady(downloadUri.toString())
        } else {
            callback?.onError(task.exception)
        }
    }

}
