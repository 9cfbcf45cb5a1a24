package app.auth.callback;

/**
 * Answer of a sign-up lookup (UserPublicMirror.findCpf / findEmail): whether a user was found and
 * its id, or the failure of the query.
 */
public interface AuthResultCallback {
	void onResult(boolean found, String id);
	void onFailure(Exception exception);
}
