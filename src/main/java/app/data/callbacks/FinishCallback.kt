/*
 * Listener contract reporting success through onFinish or failure through onError with an
 * Exception.
 */
package app.data.callbacks

interface FinishCallback {
	fun onFinish()
	fun onError(exception: Exception)
}
