package app.functions.call

import app.functions.response.FunctionCallback
import app.tasks.DocumentMapper
import app.tasks.DocumentMapper.toMap
import app.tasks.FirestoreModel
import com.google.firebase.functions.FirebaseFunctions

/**
 * Calls a callable Cloud Function with the model's fields as its data, and maps the answer into a
 * new instance of clazz for the handler.
 */
class FunctionCaller<T : FirestoreModel<*>?>(private val clazz: Class<out T>) {

    fun callFunction(name: String, data: FirestoreModel<*>, handler: FunctionCallback) {
        val payload = try {
            data.toMap()
        } catch (e: Exception) {
            handler.onError(e)
            return
        }
        FirebaseFunctions.getInstance().getHttpsCallable(name).call(payload)
            .addOnSuccessListener { result ->
                val response = try {
                    val model = clazz.newInstance() as FirestoreModel<*>
                    @Suppress("UNCHECKED_CAST")
                    (result.data as? Map<String, *>)?.let { DocumentMapper.populateFields(it, model) }
                    model
                } catch (e: Exception) {
                    handler.onError(e)
                    return@addOnSuccessListener
                }
                handler.onResponse(response)
            }
            .addOnFailureListener { handler.onError(it) }
    }
}
