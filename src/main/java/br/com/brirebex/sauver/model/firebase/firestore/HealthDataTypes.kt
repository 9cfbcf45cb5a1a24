/*
 * Describes a kind of health data field, with flags for whether it carries two values, can be
 * bookmarked and is active, plus a localized description; allIsBookmarkable fetches every entry
 * that is both active and bookmarkable.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource
import app.data.callbacks.ListCallback

@Resource("healthDataFields")
class HealthDataTypes: FirestoreModel<HealthDataTypes>() {

    // Main keys

    @FieldMapping(HAS_2_VALUES, canBeNull = false)
    var has2Values: Boolean = false

    @FieldMapping(IS_BOOKMARKABLE, canBeNull = false)
    var isBookmarkable: Boolean = false

    @FieldMapping(ID)
    @Ignored
    var key: String? = null

    @FieldMapping(ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(DESCRIPTION, canBeNull = false)
    var description: ObjectLanguage = ObjectLanguage()

    // Functions

    fun allIsBookmarkable(onCompletionAll: ListCallback<in HealthDataTypes>) {
        // Both equality filters must hold, so an inactive type stays out even when its
        // bookmarkable flag is true.
        findAllQuery(this.collectionReference
            .whereEqualTo(ACTIVE, true)
            .whereEqualTo(IS_BOOKMARKABLE, true), onCompletionAll)
    }

    companion object {

        const val HAS_2_VALUES = "has2values"
        const val IS_BOOKMARKABLE = "isBookmarkable"
        const val ID = "id"
        const val ACTIVE = "active"
        const val DESCRIPTION = "description"
    }
}
