/*
 * One procedure within an exam page: an optional id, an integer code stored as tussCode and a
 * description stored as tussDescription that defaults to an empty string.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource(value = "")
@Keep
@Suppress("ClassName")
class ExamProcedure : FirestoreModel<ExamProcedure>() {

    @FieldMapping(value = ID)
    var key: String? = null

    @FieldMapping(value = TUSS_CODE)
    var code: Int? = null

    @FieldMapping(value = TUSS_DESCRIPTION)
    var description: String = ""

    companion object {
        const val ID = "id"
        const val TUSS_CODE = "tussCode"
        const val TUSS_DESCRIPTION = "tussDescription"
    }
}
