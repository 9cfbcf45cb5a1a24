/*
 * Models one chat conversation: the participant ids, each participant's display data, the last
 * message and the state of a video call. The query methods build a query for the current user,
 * which is read from preferences on every call, and pass it with the caller's callback to the
 * inherited find helpers. When no user is stored, they report failure through onError with a bare
 * Exception. The update methods change the in-memory fields first and then call updateFieldValue
 * with the mapped field names, so a field must be set before its name is passed. mountByPlace
 * fills the participant data for a new talk between the current user and a place.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.callbacks.BatchCallback
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.prefs.PreferenceManager
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import app.preference.access.getPreferenceManager

@Resource(value = "chatTalks")
@Persistence(value = Source.SERVER)
class ChatTalk() : FirestoreModel<ChatTalk>() {

    @FieldMapping(value = ID)
    @Ignored
    var key: String? = null

    @FieldMapping(value = USER_IDS, canBeNull = false)
    var userIds: MutableList<String> = mutableListOf()

    @FieldMapping(value = LAST_MESSAGE)
    var lastMessage: ChatMessage? = null

    @FieldMapping(value = COMPANY_ID, canBeNull = false)
    var companyId: String = ""

    /**
     * A new talk defaults to the "user2user" type.
     */
    @FieldMapping(value = TYPE, canBeNull = false)
    var type: String = "user2user"

    @FieldMapping(value = USERS, canBeNull = false)
    var users: MutableMap<String, ChatUser> = mutableMapOf()

    @FieldMapping(value = META, canBeNull = false)
    var meta: MutableMap<String, ChatMeta> = mutableMapOf()

    @FieldMapping(value = HIGHLIGHTED, canBeNull = false)
    var highlighted: Boolean = false

    @FieldMapping(value = TELEMEDICINE_CALL_EVENT_ID)
    var telemedicineCallEventId: String? = null

    @FieldMapping(value = LAST_TELEMEDICINE_CALL_EVENT_ID)
    var lastTelemedicineCallEventId: String? = null

    @FieldMapping(value = WEBRTC_CALLER_ID)
    var webRTCCallerId: String? = null

    @FieldMapping(value = WEBRTC_OFFER)
    var webRTCOffer: WebRTCOffer? = null

    @FieldMapping(value = WEBRTC_ANSWER)
    var webRTCAnswer: WebRTCAnswer? = null

    /**
     * Defaults to "REJECTED", the same value telemedicineReject writes, so a new talk reads the
     * same as one whose call was rejected.
     */
    @FieldMapping(value = WEBRTC_STATUS, canBeNull = false)
    var webRTCStatus: String = "REJECTED"

    /**
     * Stored under the "timeout" key with a default of 45.
     */
    @FieldMapping(value = WEBRTC_WAITING_TIMEOUT_IN_SEC, canBeNull = false)
    var webRTCWaitingTimeoutInSec: Long = 45

    /**
     * Sets the inherited document id, for use with an existing talk.
     */
    constructor(id: String) : this() {
        this.id = id
    }

    companion object {
        const val ID = "id"
        const val USER_IDS = "userIds"
        const val COMPANY_ID = "companyId"
        const val TYPE = "type"
        const val USERS = "users"
        const val META = "meta"
        /**
         * Stored as "last". It is also the prefix of the dotted paths "last.date" and
         * "last.viewed" in the queries below, so renaming it changes those queries too.
         */
        const val LAST_MESSAGE = "last"
        const val HIGHLIGHTED = "highlighted"
        const val TELEMEDICINE_CALL_EVENT_ID = "telemedicineCallEventId"
        const val LAST_TELEMEDICINE_CALL_EVENT_ID = "lastTelemedicineCallEventId"
        /**
         * The call fields use server names that differ from the property names, such as
         * "callerId", "roomOffer" and "statusCall".
         */
        const val WEBRTC_CALLER_ID = "callerId"
        const val WEBRTC_OFFER = "roomOffer"
        const val WEBRTC_ANSWER = "roomAnswer"
        const val WEBRTC_STATUS = "statusCall"
        const val WEBRTC_WAITING_TIMEOUT_IN_SEC = "timeout"
    }

    // Talks the current user takes part in, newest last message first
    private val queryAll: Query?
        get() {
            // The user is read again on each access, so the query always follows the user now
            // stored. It is null when no one is stored.
            val user = getPreferenceManager(PreferenceManager.getInstance()).user
            if (user != null) {
                // Matches talks whose userIds array holds the current user's id and sorts them by
                // the last message date. In Firestore, ordering on a field leaves out documents
                // that lack it, so a talk with no last message is not returned.
                return this.collectionReference!!
                    .whereArrayContains(USER_IDS, user.id!!)
                    .orderBy("$LAST_MESSAGE.date", Query.Direction.DESCENDING)
            }
            return null
        }

    /**
     * Uses an empty User() when none is stored. A null id on either side becomes "", which is then
     * used both in userIds and as a map key. Example: user "u1" and place "p9" give userIds
     * ["u1","p9"] and users keys "u1" and "p9". userIds is appended to, so a second call adds
     * duplicate ids, while the map entries are replaced.
     */
    fun mountByPlace(place: Place) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user ?: User()

        this.userIds.addAll(arrayListOf<String>(user!!.id ?: "",  place.id ?: ""))

        this.users.put(user!!.id ?: "", ChatUser().apply {
            name = user!!.fullName
            key = user!!.id
            imageUrl = user!!.photoUrl
        })
        this.users.put(place!!.id ?: "", ChatUser().apply {
            name = place!!.fullName
            key = place!!.id
            imageUrl = place!!.imageUrl
            specialty = place!!.specialty
        })
    }

    /**
     * A one-time fetch of the current user's talks, or onError when no user is stored.
     */
    override fun all(onCompletionAll: ListCallback<in ChatTalk>) {
        val queryAll = queryAll
        if (queryAll != null) {
            this.findAllQuery(queryAll, onCompletionAll)
        } else {
            onCompletionAll.onError(Exception())
        }
    }

    /**
     * Narrows the user's talks to those whose last message has viewed false and hands them to the
     * listening helper. There is no filter on the sender, so messages the current user sent also
     * match.
     */
    fun onAlertNewMessage(onListenerAll: BatchCallback<in ChatTalk>) {
        val queryAll = queryAll
        if (queryAll != null) {
            this.onFindAllQuery(
                queryAll.whereEqualTo("$LAST_MESSAGE.viewed", false),
                onListenerAll)
        } else {
            onListenerAll.onError(Exception())
        }
    }

    /**
     * The listening counterpart of all, using the same unfiltered query.
     */
    override fun onAll(onListenerAll: BatchCallback<in ChatTalk>) {
        val queryAll = queryAll
        if (queryAll != null) {
            this.onFindAllQuery(queryAll, onListenerAll)
        } else {
            onListenerAll.onError(Exception())
        }
    }

    /**
     * Looks for an existing talk by the nested "id" field of the users map entries for both sides
     * rather than by userIds. place.id must not be null here.
     */
    fun searchByPlace(place: Place, onCompletionAll: ListCallback<in ChatTalk>) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user
        if (user != null) {
            this.findAllQuery(
                this.collectionReference!!
                    .whereEqualTo("users.${user.id}.id", user.id!!)
                    .whereEqualTo("users.${place.id}.id", place.id!!),
                onCompletionAll
            )
        } else {
            onCompletionAll.onError(Exception())
        }
    }

    /**
     * Clears the offer and the answer before setting the status, and then writes all three fields
     * together. This resets the call signalling and records the outcome in one update.
     */
    fun updateTelemedicineStatus(status: String, onCompletion: ItemCallback<in ChatTalk>? = null) {
        this.webRTCOffer = null
        this.webRTCAnswer = null
        this.webRTCStatus = status
        this.updateFieldValue(WEBRTC_OFFER, WEBRTC_ANSWER, WEBRTC_STATUS, onCompletion = onCompletion)
    }

    fun telemedicineNotAnswer(onCompletion: ItemCallback<in ChatTalk>? = null) {
        updateTelemedicineStatus("NOTANSWER", onCompletion)
    }

    fun telemedicineReject(onCompletion: ItemCallback<in ChatTalk>? = null) {
        updateTelemedicineStatus("REJECTED", onCompletion)
    }

    /**
     * Writes the current user's entry only when the stored name or photo differs from the profile.
     * Otherwise it reports success without a write. A missing entry starts as a new ChatUser.
     */
    fun updateDataMyUser(onCompletion: ItemCallback<in ChatTalk>? = null) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user
        if (user != null) {

            var myUser = this.users[user.id]
            if (myUser == null) {
                myUser = ChatUser()
            }
            if (myUser.name != user.fullName || user.photoUrl != myUser.imageUrl) {
                this.users[user.id!!] = myUser.apply {
                    imageUrl = user.photoUrl
                    name = user.fullName
                    id = user.id
                }

                // Updates only the nested path "users.<id>", which leaves the other participants'
                // entries as they are.
                this.updateFieldValue(
                    "$USERS.${user.id}",
                    onCompletion = onCompletion
                )
            } else {
                if (onCompletion != null) {
                    onCompletion.onSuccess(this)
                }
            }
        } else{
            if (onCompletion != null) {
                onCompletion.onError(Exception())
            }
        }
    }

    /**
     * Sets the field and then writes only the "last" field.
     */
    fun updateLastMessage(chatMessage: ChatMessage, onCompletion: ItemCallback<in ChatTalk>? = null) {
        this.lastMessage = chatMessage

        this.updateFieldValue(LAST_MESSAGE, onCompletion = onCompletion)
    }

    /**
     * Marks the last message as viewed only when it came from someone else and is still unread.
     * Example: sender "u2", current user "u1", viewed false gives viewed true and a write. If the
     * current user sent it, or it is already viewed, or there is no last message, the method
     * reports success without a write.
     */
    fun updateLastMessageViewed(onCompletion: ItemCallback<in ChatTalk>? = null) {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user
        if (user != null) {
            val lastMessage = this.lastMessage

            if(lastMessage != null){
                if(user.id != lastMessage.sender && !lastMessage.viewed){
                    lastMessage.viewed = true

                    this.updateLastMessage(lastMessage, onCompletion)
                } else {
                    if (onCompletion != null) {
                        onCompletion.onSuccess(this)
                    }
                }
            } else {
                if (onCompletion != null) {
                    onCompletion.onSuccess(this)
                }
            }
        } else{
            if (onCompletion != null) {
                onCompletion.onError(Exception())
            }
        }
    }
}
