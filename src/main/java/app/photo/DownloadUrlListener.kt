package app.photo

import android.net.Uri

class DownloadUrlListener<TResult> constructor(private val callback: UrlCallback?) : h.i.a.b.o.e_2<Uri> {

    override fun onComplete(task: h.i.a.b.o.j_2<Uri>) {
        if (task.r()) {
            val downloadUri = task.n()
            // A successful task with no Uri is still reported as an error, with null.
            if(downloadUri == null) {
                callback?.onError(null)
                return
            }
            callback?.onUrlReady(downloadUri.toString())
        } else {
            callback?.onError(task.m())
        }
    }

}
