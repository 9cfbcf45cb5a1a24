package app.data.callbacks

import app.tasks.FirestoreModel

/**
 * Delivers a single loaded item; failures arrive as an Exception instead.
 */
interface SingleCallback<T : FirestoreModel<*>> {
	fun onItemLoaded(item: T)
	fun onError(exception: Exception)
}
