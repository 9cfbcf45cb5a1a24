/*
 * Listener contract with a success callback and an error callback receiving an Exception.
 */
package app.data.callbacks

interface CompleteCallback {
	fun onComplete()
	fun onError(exception: Exception)
}
