package app.tasks

import app.data.annotations.Relation
import app.data.callbacks.CompleteCallback

/**
 * Loads one `@Relation` attribute of a model: a model field gets the document whose id the
 * attribute named attributeWithId holds; a list field gets the documents whose referenceName
 * equals the model's id. Without waitForAll the caller is told at once and the field fills later.
 */
class AttributeLoader private constructor() {

    fun load(model: FirestoreModel<*>, attributeName: String, callback: CompleteCallback, waitForAll: Boolean) {
        val field = model.attributesReferences[attributeName] ?: return callback.onComplete()
        val relation = field.getAnnotation(Relation::class.java)
        val listener = if (waitForAll) callback else NO_WAIT.also { callback.onComplete() }
        try {
            val related = (if (Collection::class.java.isAssignableFrom(field.type)) {
                (field.genericType as java.lang.reflect.ParameterizedType).actualTypeArguments[0] as Class<*>
            } else field.type).newInstance() as FirestoreModel<*>
            related.params = relation.paramsAttributes.map { model.attributes[it]?.get(model) as String? }.toTypedArray()
            if (Collection::class.java.isAssignableFrom(field.type)) {
                related.findAllQuery(related.collectionReference.whereEqualTo(relation.referenceName, model.id),
                    FieldListCallback(field, model, listener))
            } else {
                val id = model.attributes[relation.attributeWithId]?.get(model) as String? ?: return listener.onComplete()
                related.id = id
                related.get(FieldDocumentCallback(field, model, listener), false)
            }
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    private object NO_WAIT : CompleteCallback {
        override fun onComplete() {}
        override fun onError(exception: Exception) {}
    }

    companion object {
        @JvmStatic
        val store = AttributeLoader()
    }
}
