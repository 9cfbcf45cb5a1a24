/*
 * Models a contact request stored in contactRequest, with a sender and a receiver embedded as
 * UserPermission objects and the flags accepted, answered and active. Assigning sender or receiver
 * also copies its key into the flat id fields that the queries filter on. Neither delete() nor
 * requestAccepted() removes the document; each one changes flags and saves. Both lookups match
 * only requests that are active and still unanswered.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import com.google.firebase.firestore.Source
import app.preference.access.getPreferenceManager
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.prefs.PreferenceManager
import app.util.AndroidUtils

@Resource("contactRequest")
@Persistence(Source.SERVER)
class RequestPermissionUser : FirestoreModel<RequestPermissionUser>() {

    @FieldMapping(ID)
    @Ignored
    var key: String? = null

    /**
     * Assigning receiver keeps receiverId in step with it, but setting receiverId directly does
     * not change receiver.
     */
    @FieldMapping(value = RECEIVER, canBeNull = false)
    var receiver: UserPermission = UserPermission()
        set(value) {
            field = value
            receiverId = value.key
        }

    @FieldMapping(value = ACCEPTED, canBeNull = false)
    var accepted: Boolean = false

    /**
     * Assigning sender updates senderId in the same way receiver updates receiverId.
     */
    @FieldMapping(value = SENDER, canBeNull = false)
    var sender: UserPermission = UserPermission()
        set(value) {
            field = value
            senderId = value.key
        }

    @FieldMapping(value = ACTIVE, canBeNull = false)
    var active: Boolean = true

    @FieldMapping(value = ANSWERED, canBeNull = false)
    var answered: Boolean = false

    @FieldMapping(SENDER_ID)
    var senderId: String? = null

    @FieldMapping(RECEIVER_ID)
    var receiverId: String? = null

    /**
     * Lists the pending requests addressed to the current user, sorted by the embedded sender's
     * name. When no user is stored, the callback receives a bare Exception.
     */
    fun allByUserCurrent(onCompletionAll: ListCallback<in RequestPermissionUser>) {
        val currentUser = getPreferenceManager(PreferenceManager.getInstance()).user
        if (currentUser != null) {
            val query = collectionReference
                .whereEqualTo(ACTIVE, true)
                .whereEqualTo(ANSWERED, false)
                .whereEqualTo(RECEIVER_ID, currentUser.id)
                .orderBy("sender.name")

            findAllQuery(query, onCompletionAll)
        } else {
            onCompletionAll.onError(Exception())
        }
    }

    /**
     * A soft delete: the request is marked inactive and answered, then saved. It drops out of the
     * pending queries but the document remains, and accepted keeps its old value.
     */
    override fun delete(onCompletion: ItemCallback<in RequestPermissionUser>?) {
        this.active = false
        this.answered = true
        this.save(onCompletion = onCompletion)
    }

    /**
     * Accepting also sets answered, so the request leaves the pending lists while active stays
     * true.
     */
    fun requestAccepted(onCompletion: ItemCallback<in RequestPermissionUser>) {
        this.accepted = true
        this.answered = true
        this.save(onCompletion = onCompletion)
    }

    /**
     * The doctor is matched as the sender and the user as the receiver, and at most one request is
     * fetched.
     */
    fun requestActiveByUserAndDoctor(user: User, doctor: User, onCompletion: ItemCallback<in RequestPermissionUser>) {
        val query = collectionReference
            .whereEqualTo(ACTIVE, true)
            .whereEqualTo(ANSWERED, false)
            .whereEqualTo(SENDER_ID, doctor.id)
            .whereEqualTo(RECEIVER_ID, user.id)
            .limit(1)

        findAllQuery(query, object: ListCallback<RequestPermissionUser> {
            override fun onError(e: Exception) {
                onCompletion.onError(e)
            }

            override fun onSuccess(objs: List<RequestPermissionUser>) {
                // When nothing matches, the callback gets a new, unsaved instance rather than an
                // error; callers can recognise it by its null key and default flags.
                if (objs.isEmpty()) {
                    onCompletion.onSuccess(RequestPermissionUser())
                } else {
                    onCompletion.onSuccess(objs[0])
                }
            }

        })
    }

    /**
     * A user summary embedded in a request, also used to build a Place.
     */
    @Resource("")
    class UserPermission() : FirestoreModel<UserPermission>() {

        @FieldMapping(ID)
        var key: String? = null

        @FieldMapping(value = NAME, canBeNull = false)
        var name: String = ""
            get() {
                return AndroidUtils.capitalize(field.trim())
            }

        @FieldMapping(IMAGE_URL)
        var imageUrl: String? = null

        constructor(user: User) : this() {
            key = user.id
            imageUrl = user.photoUrl
            name = user.fullName
        }

        companion object {
            const val ID = "id"
            const val NAME = "name"
            const val IMAGE_URL = "imgUrl"
        }

    }

    companion object {
        const val ID = "id"
        const val RECEIVER = "requiredTo"
        const val SENDER = "sender"
        const val ACCEPTED = "accepted"
        const val ACTIVE = "active"
        const val ANSWERED = "answered"
        const val SENDER_ID = "senderId"
        /**
         * The receiver is stored under requiredTo and its id under requiredToId, so the queries
         * above depend on these names.
         */
        const val RECEIVER_ID = "requiredToId"
    }

}
