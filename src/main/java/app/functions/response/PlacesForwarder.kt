/*
 * Adapts FunctionCaller's generic answer for place searches: the mapped response is cast to
 * SearchHits and narrowed to Place objects before PlacesCallback gets it, while errors pass
 * through unchanged.
 */
package app.functions.response

import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits

/**
 * Hands the places among the search hits to the callback.
 */
class PlacesForwarder(private val callback: PlacesCallback) : FunctionCallback {
    override fun onResponse(response: FirestoreModel<*>?) {
        callback.onSuccess((response as SearchHits).hitsInObjects(Place::class.java))
    }

    override fun onError(exception: Exception) = callback.onError(exception)
}
