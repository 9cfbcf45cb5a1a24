package app.data.callbacks;

import app.tasks.FirestoreModel;

/**
 * T may be any FirestoreModel, whatever its type argument; failures arrive as Exception.
 * Written in Java so that implementers may take the item and the Exception as nullable or not.
 */
public interface ItemCallback<T extends FirestoreModel<?>> {
	void onSuccess(T item);
	void onError(Exception exception);
}
