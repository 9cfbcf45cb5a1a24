package app.functions.response;

import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse;

/**
 * Receives the answer of the signing function.
 */
public interface PrescriptionSignCallback {
	void onResponse(PrescriptionSignResponse response);
	void onError(Exception exception);
}
