/*
 * Firestore model in the usertoken resource holding an android string, a locale and an update
 * timestamp, and it can be built with or without an id.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.tasks.FirestoreModel
import com.google.firebase.Timestamp

@Resource("usertoken")
class UserToken : FirestoreModel<UserToken> {

    @FieldMapping(ANDROID)
    var android: String? = null
    @FieldMapping(UPDATED_AT)
    @Writable(update = true)
    var date: Timestamp? = null
    @FieldMapping(LOCALE)
    var locale: String? = null

    companion object {
        const val ANDROID = "android"
        const val LOCALE = "locale"
        const val UPDATED_AT = "updatedAt"
    }

    constructor() : super()
    constructor(id: String?) : this() {
        // A null argument keeps the id that the no-argument constructor left instead of replacing
        // it with null.
        this.id = id ?: this.id
    }
}
