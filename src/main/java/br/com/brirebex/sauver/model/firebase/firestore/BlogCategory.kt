/*
 * Reads blog categories from blogCategories with Source.SERVER persistence. all narrows to active
 * categories and passes the query to findAllQuery, which reports through the ListCallback. A Blog
 * post can embed one of these as its category.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.callbacks.ListCallback

@Resource("blogCategories")
@Persistence(Source.SERVER)
class BlogCategory : FirestoreModel<BlogCategory>() {

    @field:FieldMapping(ID)
    @field:Ignored
    var key: String? = null

    @field:FieldMapping(ACTIVE)
    var active: Boolean? = null

    /**
     * Stored under the key imgUrl.
     */
    @field:FieldMapping(IMAGE_URL)
    var imageUrl: String? = null

    @field:FieldMapping(ORDER)
    var order: Long? = null

    @field:FieldMapping(UPDATED_AT)
    var updatedAt: Timestamp? = null

    @field:FieldMapping(canBeNull = false, value = NAME)
    var name = ObjectLanguage()

    override fun all(onCompletionAll: ListCallback<in BlogCategory>) {
        // Sorts by name, not by the order field, and drops categories whose active field is not
        // true. orderBy with no direction sorts ascending.
        val query: Query = collectionReference
            .whereEqualTo(ACTIVE, true)
            .orderBy(NAME)

        findAllQuery(query, onCompletionAll)
    }

    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val IMAGE_URL = "imgUrl"
        const val UPDATED_AT = "updatedAt"
        const val ACTIVE = "active"
        const val ORDER = "order"
    }
}
