/*
 * A participant entry kept in a talk's users map, holding the display name, an optional specialty
 * and an image URL stored as "profileImageUrl". The empty resource name matches how it is used,
 * only nested inside a talk.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource

@Resource(value = "")
class ChatUser : FirestoreModel<ChatUser>() {

    @FieldMapping(value = ID, canBeNull = false)
    @Ignored
    var key: String = ""

    @FieldMapping(value = NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(value = IMAGE_URL)
    var imageUrl: String? = null

    @FieldMapping(value = SPECIALTY)
    var specialty: String? = null

    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val IMAGE_URL = "profileImageUrl"
        const val SPECIALTY = "specialty"
    }
}
