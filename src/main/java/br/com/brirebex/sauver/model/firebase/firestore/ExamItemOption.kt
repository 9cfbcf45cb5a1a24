/*
 * A selectable option for an exam item, pairing an optional id with a localized name; ExamItem
 * keeps lists of these in options and options2.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource(value = "")
@Keep
@Suppress("ClassName")
class ExamItemOption : FirestoreModel<ExamItemOption>() {

    @FieldMapping(value = ID)
    var key: String? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()

    companion object {
        const val ID = "id"
        const val NAME = "name"
    }
}
