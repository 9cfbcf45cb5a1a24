package app.photo

class UploadFileCallback  constructor(
    private val parent: UploadFilesContinuation<*, *>,
    private val index: Int,
    private val source: g.j_2<Any?>
) : UrlCallback {
    override fun onUrlReady(url: String) {
        // The URL is stored under the index as a string, then source is completed with null.
        parent.results[index.toString()] = url
        parent.callback.onProgress(index)
        source.c(null)
    }

    override fun onError(e: Exception?) {
        source.b(e)
    }
}
