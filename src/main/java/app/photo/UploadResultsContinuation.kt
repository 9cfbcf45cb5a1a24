package app.photo

class UploadResultsContinuation<TTaskResult, TContinuationResult> constructor(
    private val callback: UploadCallback,
    private val results: MutableMap<String, String>,
) : g.c<TTaskResult, TContinuationResult?> {
    override fun a(task: g.i_2<TTaskResult>): TContinuationResult? {
        // With no d() error, the URLs follow the sorted order of their string keys. Otherwise the
        // error goes to onError.
        if (task.d() == null) {
            val filesUrl = results.toSortedMap().map { it.value }
            callback.onSuccess(filesUrl.toMutableList())
        } else {
            callback.onError(task.d())
        }
        return Unit as TContinuationResult
    }
}
