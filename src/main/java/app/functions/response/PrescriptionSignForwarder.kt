/*
 * Adapts FunctionCaller's answer for the signing function: the response is cast to
 * PrescriptionSignResponse, a null one staying null, and errors are forwarded unchanged.
 */
package app.functions.response

import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.oncall.PrescriptionSignResponse

class PrescriptionSignForwarder(private val callback: PrescriptionSignCallback) : FunctionCallback {
    override fun onResponse(response: FirestoreModel<*>?) {
        callback.onResponse(response as PrescriptionSignResponse?)
    }

    override fun onError(exception: Exception) = callback.onError(exception)
}
