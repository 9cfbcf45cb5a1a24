/*
 * Casts FunctionCaller's mapped answer to ResponseDefault for ResponseDefaultCallback and passes
 * errors straight through; unlike the signing forwarder, the cast is non-null.
 */
package app.functions.response

import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.oncall.ResponseDefault

class ResponseDefaultForwarder(private val callback: ResponseDefaultCallback) : FunctionCallback {
    override fun onResponse(response: FirestoreModel<*>?) {
        callback.onResponse(response as ResponseDefault)
    }

    override fun onError(exception: Exception) = callback.onError(exception)
}
