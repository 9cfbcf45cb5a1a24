/*
 * Models one chat message in a messages subcollection under chatTalks, with params filling the %s
 * in that path. prepareMessage fills the text, sender and type before a save. all and onAll share
 * one query ordered by date: the first returns a list through findAllQuery, and the second feeds a
 * BatchCallback through onFindAllQuery.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Indexed
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.BatchCallback
import app.data.callbacks.ListCallback

@Resource(value = "chatTalks", params = "/%s/messages")
class ChatMessage : FirestoreModel<ChatMessage> {

    @field:FieldMapping(canBeNull = false, value = MESSAGE)
    var message: String = ""

    // Stamped once, when the message is first saved: marking it viewed keeps the time it was sent.
    @field:Writable
    @field:FieldMapping(DATE)
    var date: Timestamp? = null

    @field:FieldMapping(canBeNull = false, value = VIEWED)
    var viewed: Boolean = false

    @field:FieldMapping(SENDER)
    var sender: String? = null

    @field:Indexed
    var isOnlyDate: Boolean = false

    @field:FieldMapping(TYPE)
    var type: String? = null

    constructor() : super()

    constructor(id: String? = null, vararg params: String) : super() {
        // Here a null id becomes an empty string rather than keeping the id set by the base class.
        this.id = id ?: ""
        this.params = params
    }

    /**
     * Because this is a getter, the query is rebuilt from the current collectionReference on every
     * use, and so picks up the current params.
     */
    private val queryAll: Query
        get() = collectionReference.orderBy(DATE)

    override fun all(onCompletionAll: ListCallback<in ChatMessage>) {
        findAllQuery(queryAll, onCompletionAll)
    }

    override fun onAll(onListenerAll: BatchCallback<in ChatMessage>) {
        onFindAllQuery(queryAll, onListenerAll)
    }

    fun prepareMessage(message: String) {
        this.message = message

        // Sender is the logged-in user, or a fresh user's id when nobody is logged in
        val user = getPreferenceManager(PreferenceManager.getInstance()).user
        val idSender = user?.id ?: User().id
        sender = idSender
        // date and viewed are not touched here.
        type = "text"
    }

    companion object {
        const val MESSAGE = "msg"
        const val DATE = "date"
        const val VIEWED = "viewed"
        const val SENDER = "sender"
        const val TYPE = "type"
    }
}
