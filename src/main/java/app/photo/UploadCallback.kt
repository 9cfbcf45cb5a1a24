package app.photo

/**
 * Receives per-file progress indexes, an error, or the list of file URLs.
 */
interface UploadCallback {
    fun onProgress(current: Int)
    fun onError(e: Exception?)
    fun onSuccess(filesUrl: MutableList<String>)
}
