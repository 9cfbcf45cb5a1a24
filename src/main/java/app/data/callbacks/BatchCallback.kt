package app.data.callbacks

import app.tasks.FirestoreModel

/**
 * Delivers a whole list plus separate add, update and remove events.
 */
interface BatchCallback<T : FirestoreModel<*>> {
	fun onListLoaded(list: List<T>)
	fun onItemAdded(item: T)
	fun onItemUpdated(item: T)
	fun onItemRemoved(item: T)
	fun onError(exception: Exception)
}
