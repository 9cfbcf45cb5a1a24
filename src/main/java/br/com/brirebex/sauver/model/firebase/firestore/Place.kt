/*
 * Firestore model for documents in the places collection, holding profile, contact, address and
 * accepted-insurance fields. An instance can be seeded from a User or from a
 * RequestPermissionUser.UserPermission; both constructors set the document id rather than key.
 * all() builds a query sorted by name, filtered by type unless Type.ALL is given, and hands it to
 * findAllQuery, which reports the result through the callback.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.Computed
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Resource
import app.data.callbacks.ListCallback
import app.util.AndroidUtils

@Resource("places")
class Place() : FirestoreModel<Place>() {

    @FieldMapping(ID)
    @Ignored
    var key: String? = null

    @FieldMapping(value = NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(value = LAST_NAME, canBeNull = false)
    var lastName: String = ""

    @FieldMapping(EMAIL)
    var email: String? = null

    @FieldMapping(value = IS_DOCTOR, canBeNull = false)
    var isDoctor: Boolean = false

    /**
     * Reading a blank phone gives null, so callers see either a number or nothing; for example, "
     * " trims to "" and is returned as null.
     */
    @FieldMapping(PHONE)
    var phone: String? = null
        get() = if (field?.trim() != "") field else null

    @FieldMapping(TYPE)
    var type: String? = null

    @FieldMapping(SPECIALITY)
    var specialty: String? = null

    @FieldMapping(IMAGE_URL)
    var imageUrl: String? = null

    @FieldMapping(value = ADDRESS, canBeNull = false)
    var address: Address = Address()

    @FieldMapping(value = INSURANCES, canBeNull = false)
    var insurances: List<Insurance> = arrayListOf()

    constructor(user: User) : this() {
        this.id = user.id
        this.name = user.fullName
        this.imageUrl = user.photoUrl
    }

    constructor(userPermission: RequestPermissionUser.UserPermission) : this() {
        // A permission without a key gives an empty id.
        this.id = userPermission.key ?: ""
        this.name = userPermission.name
        this.imageUrl = userPermission.imageUrl
    }

    /**
     * Type.ALL, the default, skips the type filter; any other string is matched exactly against
     * the type field, including strings that are not in Type.
     */
    fun all(type: String = Type.ALL, onCompletionAll: ListCallback<in Place>) {

        val query = when (type) {
            Type.ALL -> {
                collectionReference
                    .orderBy(NAME)
            }
            else -> {
                collectionReference
                    .whereEqualTo(TYPE, type)
                    .orderBy(NAME)
            }
        }

        findAllQuery(query, onCompletionAll)
    }

    @Computed
    var fullName: String = ""
        get() = AndroidUtils.capitalize("${name.trim()} $lastName".trim())
        private set

    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val LAST_NAME = "lastName"
        const val EMAIL = "email"
        const val TYPE = "type"
        const val SPECIALITY = "specialty"
        const val PHONE = "phone"
        const val IS_DOCTOR = "isDoctor"
        const val IMAGE_URL = "profileImageUrl"
        const val ADDRESS = "address"
        const val INSURANCES = "acceptInsurances"
    }

    object Type {
        const val ALL = "all"
        const val DOCTOR = "doctor"
        const val COMPANY = "company"
    }

}
