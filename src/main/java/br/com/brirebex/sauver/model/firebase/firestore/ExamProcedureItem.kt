/*
 * One page of an exam order or template, with the page number stored under page and its procedures
 * under items; ExamOrder and ExamProcedureModel each hold a list of these.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource(value = "")
@Keep
@Suppress("ClassName")
class ExamProcedureItem: FirestoreModel<ExamProcedureItem>() {

    @FieldMapping(value = Companion.PAGE_NUMBER, canBeNull = false)
    var pageNumber: Int = 0

    @FieldMapping(value = Companion.PROCEDURES, canBeNull = false)
    var examProcedures: MutableList<ExamProcedure> = arrayListOf()

    companion object {
        const val PAGE_NUMBER = "page"
        const val PROCEDURES = "items"
    }
}
