package app.photo

import bolts.Continuation
import bolts.Task

class UploadResultsContinuation<TTaskResult> constructor(
    private val callback: UploadCallback,
    private val uploadResults: MutableMap<String, Any>,
) : Continuation<TTaskResult, Unit> {
    override fun then(task: Task<TTaskResult>) {
        // With no error, the URLs follow the numeric order of their index keys. Otherwise the
        // error goes to onError.
        if (task.error == null) {
            val filesUrl = uploadResults.toSortedMap(compareBy { it.toInt() }).map { it.value as String }
            callback.onSuccess(filesUrl.toMutableList())
        } else {
            callback.onError(task.error)
        }
    }
}
