package app.photo

import bolts.TaskCompletionSource

/**
 * Stores one file's URL under its index as a string key and reports progress. Then it completes
 * that file's source. An error fails the source.
 */
class UploadFileCallback  constructor(
    private val parent: UploadFilesContinuation<*>,
    private val index: Int,
    private val source: TaskCompletionSource<Any?>
) : UrlCallback {
    override fun onUrlReady(url: String) {
        parent.uploadResults[index.toString()] = url
        parent.callback.onProgress(index)
        source.setResult(null)
    }

    override fun onError(e: Exception?) {
        source.setError(e)
    }
}
