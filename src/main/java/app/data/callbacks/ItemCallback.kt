package app.data.callbacks

import app.tasks.FirestoreModel

/**
 * T may be any FirestoreModel, whatever its type argument; failures arrive as Exception.
 */
interface ItemCallback<T : FirestoreModel<*>> {
	fun onSuccess(item: T)
	fun onError(exception: Exception)
}
