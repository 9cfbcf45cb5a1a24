/*
 * Holds an insurance entry with a localized name, image URL, ordering number and active flag, and
 * prints as its name.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource

@Resource("insurances")
class Insurance: FirestoreModel<Insurance>() {

    // Main keys

    @FieldMapping(NAME, canBeNull = false)
    var name: ObjectLanguage = ObjectLanguage()

    @FieldMapping(IMAGE_URL)
    var imageUrl: String? = null

    @FieldMapping(ORDER)
    var order: Long? = null

    @FieldMapping(ID)
    @Ignored
    var key: String? = null

    @FieldMapping(ACTIVE, canBeNull = false)
    var active: Boolean = true

    // Functions

    override fun toString(): String = name.value

    companion object {

        const val NAME = "name"
        /**
         * The stored key is imgUrl rather than the property name imageUrl, so the mapping depends
         * on this constant.
         */
        const val IMAGE_URL = "imgUrl"
        const val ORDER = "order"
        const val ID = "id"
        const val ACTIVE = "active"
    }
}
