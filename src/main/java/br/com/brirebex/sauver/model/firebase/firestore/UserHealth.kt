/*
 * Models a userHealthData document that carries the Source.SERVER persistence annotation and holds
 * ExamItem entries keyed by string. Because the map is a TreeMap, iterating it yields the keys in
 * sorted order. The id constructor sets the inherited id for a known document.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.tasks.FirestoreModel
import com.google.firebase.firestore.Source
import java.util.TreeMap

@Resource("userHealthData")
@Persistence(Source.SERVER)
class UserHealth() : FirestoreModel<UserHealth>() {
    @FieldMapping(USER_ID) @Ignored
    var userId: String? = null

    @FieldMapping(DATA, canBeNull = false)
    var data: TreeMap<String, ExamItem> = TreeMap()

    constructor(id: String): this() {
        this.id = id
    }

    companion object {
        const val DATA = "data"
        const val USER_ID = "userId"
    }
}
