/*
 * Reads blog posts from the blog collection with Source.SERVER persistence. all lists posts whose
 * active field is true in ascending order. allByCategoryId adds an equality filter on categoryId
 * before the same ordering. Both hand their query to findAllQuery, which delivers results to the
 * ListCallback. Each post also carries name and abstract values and an optional nested
 * BlogCategory.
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

@Resource("blog")
@Persistence(Source.SERVER)
class Blog : FirestoreModel<Blog> {

    @field:FieldMapping(ID)
    @field:Ignored
    var key: String? = null

    @field:FieldMapping(CATEGORY_ID)
    var categoryId: String? = null

    @field:FieldMapping(ACTIVE)
    var active: Boolean? = null

    /**
     * Stored under the key imgUrl.
     */
    @field:FieldMapping(IMAGE_URL)
    var imageUrl: String? = null

    @field:FieldMapping(ORDER)
    var order: Long? = null

    @field:FieldMapping(SLUG)
    var slug: String? = null

    @field:FieldMapping(UPDATED_AT)
    var updatedAt: Timestamp? = null

    @field:FieldMapping(canBeNull = false, value = NAME)
    var name = ObjectLanguage()

    @field:FieldMapping(canBeNull = false, value = ABSTRACT)
    var abstract = ObjectLanguage()

    @field:FieldMapping(CATEGORY)
    var category: BlogCategory? = null

    constructor() : super()

    /**
     * When id is null, the id set by the base constructor stays in place.
     */
    constructor(id: String?) : super() {
        this.id = id ?: this.id
    }

    override fun all(onCompletionAll: ListCallback<in Blog>) {
        // Posts whose active field is false or missing are left out. Firestore also drops
        // documents that lack the order field when ordering by it.
        val query: Query = collectionReference
            .whereEqualTo(ACTIVE, true)
            .orderBy(ORDER, Query.Direction.ASCENDING)

        findAllQuery(query, onCompletionAll)
    }

    fun allByCategoryId(categoryId: String, onCompletionAll: ListCallback<in Blog>) {
        // Firestore needs a matching composite index for two equality filters plus an orderBy on a
        // third field, or the query fails.
        val query: Query = collectionReference
            .whereEqualTo(ACTIVE, true)
            .whereEqualTo(CATEGORY_ID, categoryId)
            .orderBy(ORDER, Query.Direction.ASCENDING)

        findAllQuery(query, onCompletionAll)
    }

    companion object {
        const val ID = "id"
        const val CATEGORY_ID = "categoryId"
        const val NAME = "name"
        const val ABSTRACT = "abstract"
        const val IMAGE_URL = "imgUrl"
        const val UPDATED_AT = "updatedAt"
        const val ACTIVE = "active"
        const val ORDER = "order"
        const val SLUG = "slug"
        const val CATEGORY = "category"
    }
}
