package app.photo

/**
 * Receives a download URL, or an error that may be null.
 */
interface UrlCallback {
    fun onUrlReady(url: String)
    fun onError(e: Exception?)
}
