/*
 * Receives one loaded model and writes it by reflection into a field of the owning model, then
 * calls onComplete. A failing set, or an error from the loader, goes to listener.onError instead.
 */
package app.tasks

import app.data.callbacks.CompleteCallback
import app.data.callbacks.ItemCallback
import java.lang.reflect.Field

class FieldDocumentCallback(
    private val field: Field,
    private val model: FirestoreModel<*>,
    private val listener: CompleteCallback
) : ItemCallback<FirestoreModel<*>> {

    override fun onSuccess(item: FirestoreModel<*>) {
        try {
            field.set(model, item)
            listener.onComplete()
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    override fun onError(e: Exception) = listener.onError(e)
}
