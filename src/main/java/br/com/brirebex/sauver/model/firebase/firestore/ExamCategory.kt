/*
 * Models an exam category stored in the "examsCategories" collection, with a name held as an
 * ObjectLanguage and a numeric order used for sorting.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource
import app.data.callbacks.ListCallback

@Resource("examsCategories")
class ExamCategory : FirestoreModel<ExamCategory> {

    @Ignored
    @FieldMapping(ID)
    var key: String? = null

    @FieldMapping(ORDER)
    var order: Long? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    companion object {
        const val NAME = "name"
        const val ORDER = "order"
        const val ID = "id"

        const val ACTIVE = "active"
    }

    constructor() : super()

    constructor(id: String) : this() {
        this.id = id
    }

    override fun all(onCompletionAll: ListCallback<in ExamCategory>) {
        // Categories with active false are left out; orderBy without a direction sorts ascending
        // by order.
        val query = this.collectionReference.whereEqualTo(ACTIVE, true).orderBy(ORDER)
        this.findAllQuery(query, onCompletionAll)
    }

    /**
     * Returns name.value, so a category shows its name wherever its string form is used.
     */
    override fun toString(): String {
        return name.value
    }

}
