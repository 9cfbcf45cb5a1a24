/*
 * Represents an exam template in the clientExamsTemplates collection, with a name, template id,
 * page count and pages of procedures laid out like those of ExamOrder. all() is overridden so that
 * only active templates are loaded.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.data.callbacks.ListCallback
import com.google.firebase.Timestamp

@Resource(value = "clientExamsTemplates")
@Keep
@Suppress("ClassName")
class ExamProcedureModel : FirestoreModel<ExamProcedureModel>(){

    @FieldMapping(CREATED_AT)
    var createdAt: Timestamp? = null

    @FieldMapping(TEMPLATE_ID)
    var templateId: String? = null

    @FieldMapping(value = NUMBERS_OF_PAGE, canBeNull = false)
    var numbersOfPage: Int = 0

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(value = NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(value = PAGES, canBeNull = false)
    var pages: List<ExamProcedureItem> = arrayListOf()

    companion object {
        const val TEMPLATE_ID = "templateId"
        const val NAME = "name"
        const val NUMBERS_OF_PAGE = "numberOfPages"
        const val CREATED_AT = "createdAt"
        const val PAGES = "pages"
        const val ACTIVE = "active"
    }

    override fun all(onCompletionAll: ListCallback<in ExamProcedureModel>) {
        // Unlike ExamOrder.all(), this filter is not tied to a user and adds no ordering, so every
        // active template comes back in Firestore's default document-id order.
        val query = collectionReference
                .whereEqualTo(ACTIVE, true)


        findAllQuery(query, onCompletionAll)
    }
}
