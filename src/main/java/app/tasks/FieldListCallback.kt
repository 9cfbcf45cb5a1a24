/*
 * Receives a loaded list of models and writes it by reflection into a field of the owning model,
 * then calls onComplete. A failing set, or an error from the loader, goes to onError.
 */
package app.tasks

import app.data.callbacks.CompleteCallback
import app.data.callbacks.ListCallback
import java.lang.reflect.Field

class FieldListCallback(
    private val field: Field,
    private val model: FirestoreModel<*>,
    private val listener: CompleteCallback
) : ListCallback<FirestoreModel<*>> {

    override fun onSuccess(item: List<FirestoreModel<*>>) {
        try {
            field.set(model, item)
            listener.onComplete()
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    override fun onError(e: Exception) = listener.onError(e)
}
