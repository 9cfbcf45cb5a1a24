package app.functions.response;

import br.com.brirebex.sauver.model.firebase.firestore.Place;
import java.util.List;

/**
 * Receives the places a search found.
 */
public interface PlacesCallback {
	void onSuccess(List<Place> places);
	void onError(Exception exception);
}
