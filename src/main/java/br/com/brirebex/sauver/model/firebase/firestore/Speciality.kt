/*
 * Maps a document of the specialities collection to a model with an order number, an update time,
 * an active flag and an ObjectLanguage name. Its listing override narrows the inherited query to
 * active entries ascending by order and passes that query to findAllQuery. toString returns the
 * name's value, so an instance can be shown directly as a label.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource
import app.data.callbacks.ListCallback
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query

@Resource("specialities")
class Speciality: FirestoreModel<Speciality>() {
    @FieldMapping("id") @Ignored
    var key: String? = null

    @FieldMapping("order")
    var order: Long? = null

    @FieldMapping("updatedAt")
    var updatedAt: Timestamp? = null

    @FieldMapping(ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()


    /**
     * An equality filter on active combined with orderBy on a different field, order, is the kind
     * of query for which Firestore can require a composite index.
     */
    override fun all(onCompletionAll: ListCallback<in Speciality>) {
        // Only active specialities, sorted by their order
        val query = collectionReference
                .whereEqualTo(ACTIVE, true)
                .orderBy(ORDER, Query.Direction.ASCENDING)
        findAllQuery(query, onCompletionAll)
    }

    override fun toString(): String {
        return name.value
    }

    companion object {
        const val ID = "id"
        const val ORDER = "order"
        const val UPDATED_AT = "updatedAt"
        const val ACTIVE = "active"
        const val NAME = "name"
    }
}
