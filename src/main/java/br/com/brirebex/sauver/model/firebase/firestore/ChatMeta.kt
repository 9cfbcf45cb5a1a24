/*
 * Holds one non-null Boolean, highlighted, which stays false until a loaded document sets it.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource("")
class ChatMeta : FirestoreModel<ChatMeta>() {

    @field:FieldMapping(canBeNull = false, value = HIGHLIGHTED)
    var highlighted: Boolean = false

    companion object {
        const val HIGHLIGHTED = "highlighted"
    }
}
