/*
 * Narrows FunctionCaller's generic FirestoreModel answer to SearchHits, so the function's response
 * must have been mapped into that class; failures reach onError as they came.
 */
package app.functions.response

import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits

/**
 * Hands the search hits to the callback.
 */
class SearchHitsForwarder(private val callback: SearchHitsCallback) : FunctionCallback {
    override fun onResponse(response: FirestoreModel<*>?) {
        callback.onHits(response as SearchHits)
    }

    override fun onError(exception: Exception) = callback.onError(exception)
}
