package app.functions.response;

import app.tasks.FirestoreModel;

/**
 * What FunctionCaller hands the mapped answer of a callable function to; the forwarders turn it
 * into the caller's own callback.
 */
public interface FunctionCallback {
	void onResponse(FirestoreModel<?> response);
	void onError(Exception exception);
}
