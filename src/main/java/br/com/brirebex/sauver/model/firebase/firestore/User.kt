/*
 * Models a document in the users collection: profile fields, a doctor flag, signature data and
 * session, and a nested TelemedicineCredit. Several string getters turn an empty stored value into
 * null, so null-based checks such as isDataComplete treat empty as absent for those fields.
 * fullName is computed from name and lastName on every read rather than stored, and
 * telemedicineTakeOutCredit changes the nested credit counters through the inherited
 * updateIncrement.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Indexed
import app.data.annotations.Resource
import app.data.annotations.Writable
import app.data.callbacks.ItemCallback
import app.tasks.FirestoreModel
import app.util.AndroidUtils
import com.google.firebase.Timestamp

@Resource("users")
class User() : FirestoreModel<User>() {

    @FieldMapping("id") @Ignored
    var key: String? = null
    /**
     * The getter ignores the backing field and rebuilds the value on each read. For example, with
     * lastName null the template gives the name followed by a trailing space, which trim strips
     * before AndroidUtils.capitalize runs. With both parts null the result is an empty string.
     */
    @Indexed
    var fullName: String = ""
        get() = run {
            val full = "${name ?: ""} ${lastName ?: ""}"
            AndroidUtils.capitalize(full.trim())
        }
        private set
    @FieldMapping(IS_DOCTOR, canBeNull = false)
    var isDoctor: Boolean = false
    @FieldMapping("name")
    var name: String? = null
    @FieldMapping("lastName")
    var lastName: String? = null
    @FieldMapping("email")
    var email: String? = null
    /**
     * An empty stored phone reads back as null, so callers only need a null check.
     */
    @FieldMapping(PHONE)
    var phone: String? = null
            get() = if (field == "") null else field
    @FieldMapping("profileImageUrl")
    var photoUrl: String? = null
    @FieldMapping("birthDate")
    var birthDate: Timestamp? = null
    /**
     * Like phone, an empty stored value reads as null. isDataComplete therefore treats an empty
     * document id as missing.
     */
    @FieldMapping(CPF)
    var cpf: String? = null
            get() = if (field != null && field == "") null else field
    @FieldMapping("gender")
    var gender: String? = null
    @FieldMapping("createdAt") @Writable
    var createdAt: Timestamp? = null
    @FieldMapping("updatedAt") @Writable(update = true)
    var updatedAt: Timestamp? = null
    @FieldMapping(IMAGE_DOCUMENT)
    var documentImage: String? = null
            get() = if (field != null && field == "") null else field
    @FieldMapping(IS_USER_CANCELED)
    var isUserCanceled: Boolean? = false
    @FieldMapping(SIGNATURE_DATA)
    var signatureData: UserSignatureData? = null
    @FieldMapping(SIGNATURE_SESSION)
    var signatureSession: UserSignatureSession? = null
    @FieldMapping(TELEMEDICINE_CREDITS, canBeNull = false)
    var telemedicineCredit: TelemedicineCredit = TelemedicineCredit()
    @FieldMapping(CREATED_ENV)
    var createdEnv: String? = null

    @FieldMapping(CREATED_TYPE)
    var createdType: String? = null

    /**
     * Sets the inherited id rather than key, so a model can be built for an already known
     * document.
     */
    constructor(id: String): this() {
        this.id = id
    }

    /**
     * True only when email, name, lastName, birthDate and cpf are all non-null. Because only cpf
     * maps empty to null here, an empty name or email still counts as present.
     */
    val isDataComplete: Boolean
        get() = email != null  && name != null && lastName != null && birthDate != null && cpf != null

    val isDocumentImage: Boolean
        get() = documentImage != null

    /**
     * Uses OR, so a user with only a name or only a last name passes. An empty string also passes,
     * since these two getters do not map empty to null.
     */
    fun isGoogleCompleteRegister(): Boolean {
        return name != null || lastName != null
    }

    /**
     * Sends two increments on dotted paths inside the telemedicine map in one call: count goes up
     * by 1 and credits goes down by 1. For example, credits 3 and count 0 become credits 2 and
     * count 1. onCompletion is optional and is passed straight through.
     */
    fun telemedicineTakeOutCredit(onCompletion: ItemCallback<in User>? = null) {
        updateIncrement(*arrayOf(
            Pair("${TELEMEDICINE_CREDITS}.${TelemedicineCredit.COUNT}", 1L),
            Pair("${TELEMEDICINE_CREDITS}.${TelemedicineCredit.CREDITS}", -1L)
        ), onCompletion = onCompletion)
    }

    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val LAST_NAME = "lastName"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val BIRTH_DATE = "birthDate"
        const val GENDER = "gender"
        const val CREATED_AT = "createdAt"
        const val UPDATED_AT = "updatedAt"
        const val PHOTO_URL = "profileImageUrl"
        const val IMAGE_DOCUMENT = "governmentDocumentImage"
        const val CPF = "governmentDocumentId"
        const val IS_USER_CANCELED = "isUserCanceled"
        const val SIGNATURE_DATA = "signatureData"
        const val SIGNATURE_SESSION = "signatureSession"
        const val TELEMEDICINE_CREDITS = "telemedicine"
        const val IS_DOCTOR = "isDoctor"
        const val CREATED_ENV = "createdEnv"
        const val CREATED_TYPE = "createdType"
    }
}
