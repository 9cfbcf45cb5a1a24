package app.data.callbacks;

import app.tasks.FirestoreModel;
import java.util.List;

/**
 * Success delivers the whole List<T> in one call; failures arrive as Exception.
 * Written in Java so that implementers may take the list as List or MutableList.
 */
public interface ListCallback<T extends FirestoreModel<?>> {
	void onSuccess(List<T> list);
	void onError(Exception exception);
}
