/*
 * Receives a loaded list of T, then each item added, updated or removed, or an error.
 */
package app.data.callbacks;

import app.tasks.FirestoreModel;
import java.util.List;

public interface BatchCallback<T extends FirestoreModel<?>> {
	void onListLoaded(List<T> list);
	void onItemAdded(T item);
	void onItemUpdated(T item);
	void onItemRemoved(T item);
	void onError(Exception exception);
}
