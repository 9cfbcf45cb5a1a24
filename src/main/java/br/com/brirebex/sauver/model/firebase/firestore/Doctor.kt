/*
 * A doctor entry holding an id, a name and an image URL stored as "imgUrl". The secondary
 * constructor copies these from a User and turns a missing photo URL into "" because imageUrl
 * cannot be null.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource("")
class Doctor() : FirestoreModel<Doctor>() {

    @FieldMapping(value = ID)
    var key: String? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(value = IMAGE_URL, canBeNull = false)
    var imageUrl: String = ""

    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val IMAGE_URL = "imgUrl"
    }

    constructor(user: User) : this() {
        this.key = user.id
        this.name = user.fullName
        this.imageUrl = user.photoUrl ?: ""
    }
}
