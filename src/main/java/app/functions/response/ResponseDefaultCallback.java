package app.functions.response;

import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault;

/**
 * Receives the plain answer (isOk, msg, errorCode) of a callable function.
 */
public interface ResponseDefaultCallback {
	void onResponse(ResponseDefault response);
	void onError(Exception exception);
}
