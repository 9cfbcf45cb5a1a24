/*
 * Delivers one loaded item of T, or the failure as Exception.
 */
package app.data.callbacks;

import app.tasks.FirestoreModel;

public interface SingleCallback<T extends FirestoreModel<?>> {
	void onItemLoaded(T item);
	void onError(Exception exception);
}
