package app.data.callbacks

import app.tasks.FirestoreModel

/**
 * Success delivers the whole List<T> in one call; failures arrive as Exception.
 */
interface ListCallback<T : FirestoreModel<*>> {
	fun onSuccess(list: List<T>)
	fun onError(exception: Exception)
}
