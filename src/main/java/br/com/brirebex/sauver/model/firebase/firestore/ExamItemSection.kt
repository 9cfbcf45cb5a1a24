/*
 * A section of exam items, holding an optional id and a localized name under the id and name
 * fields; ExamItem stores a section id in sectionId.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.annotation.Keep
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource(value = "")
@Keep
@Suppress("ClassName")
class ExamItemSection : FirestoreModel<ExamItemSection>() {

    @FieldMapping(value = ID)
    var key: String? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()

    companion object {
        const val ID = "id"
        const val NAME = "name"
    }
}
