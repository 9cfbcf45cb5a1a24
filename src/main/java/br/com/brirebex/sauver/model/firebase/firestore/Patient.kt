/*
 * Maps a patient's name, image URL and id for embedding in other documents. The User constructor
 * copies the user's identity and stores an empty image URL when the user has no photo.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource("")
class Patient() : FirestoreModel<Patient>() {

    @FieldMapping(value = NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(value = IMAGE_URL, canBeNull = false)
    var imageUrl: String = ""

    @FieldMapping(value = ID)
    var key: String? = null

    constructor(user: User) : this() {
        key = user.id
        name = user.fullName
        imageUrl = user.photoUrl ?: ""
    }

    companion object {
        const val NAME = "name"
        const val IMAGE_URL = "imgUrl"
        const val ID = "id"
    }
}
