package app.functions.response;

import br.com.brirebex.sauver.model.firebase.oncall.SearchHits;

/**
 * Receives one page of search hits.
 */
public interface SearchHitsCallback {
	void onHits(SearchHits hits);
	void onError(Exception exception);
}
