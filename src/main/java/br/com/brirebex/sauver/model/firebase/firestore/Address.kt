/*
 * Maps an address document onto properties, each tied to its stored key by FieldMapping. The
 * street, number and city getters pass the stored text through AndroidUtils.capitalize on every
 * read, so the fallback label in placeMarkName uses the capitalized forms. The two coordinates are
 * non-null and start at 0.0.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.util.AndroidUtils
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource("")
class Address : FirestoreModel<Address>() {

    // Falls back to "street number, district" when the stored name is empty or lacks the number
    @field:FieldMapping(PLACE_MARK_NAME)
    var placeMarkName: String? = null
        get() = field?.takeIf { it.isNotEmpty() && it.contains(number!!) } ?: "$street ${number}, ${districtOrCity()}"

    @field:FieldMapping(PLACE_MARK_NAME_FULL)
    var placeMarkNameFull: String? = null

    @field:FieldMapping(STREET)
    var street: String? = null
        get() = AndroidUtils.capitalize(field)

    @field:FieldMapping(NUMBER)
    var number: String? = null
        get() = AndroidUtils.capitalize(field)

    /**
     * The stored key is neighborhood, not district, as set in the companion object.
     */
    @field:FieldMapping(DISTRICT)
    var district: String? = null

    @field:FieldMapping(COMPLEMENT)
    var complement: String? = null

    @field:FieldMapping(CITY)
    var city: String? = null
        get() = AndroidUtils.capitalize(field)

    @field:FieldMapping(STATE)
    var state: String? = null

    @field:FieldMapping(STATE_FULL)
    var stateFull: String? = null

    @field:FieldMapping(COUNTRY)
    var country: String? = null

    @field:FieldMapping(ZIP_CODE)
    var zipCode: String? = null

    /**
     * Non-null with 0.0 as the starting value, so an unset coordinate reads as 0.0 rather than
     * null.
     */
    @field:FieldMapping(canBeNull = false, value = LAT)
    var lat:Double = 0.0

    @field:FieldMapping(canBeNull = false, value = LNG)
    var lng:Double = 0.0

    /**
     * A blank district counts as missing: with district "" and city "Recife", this returns
     * "Recife".
     */
    private fun districtOrCity(): String? {
        return district?.takeIf { it.isNotEmpty() } ?: city
    }

    companion object {
        const val PLACE_MARK_NAME = "placeMarkName"
        const val PLACE_MARK_NAME_FULL = "placeMarkNameFull"
        const val STREET = "street"
        const val NUMBER = "number"
        const val DISTRICT = "neighborhood"
        const val COMPLEMENT = "complement"
        const val CITY = "city"
        const val STATE = "state"
        const val STATE_FULL = "stateFull"
        const val COUNTRY = "country"
        const val ZIP_CODE = "zipcode"
        const val LAT = "latitude"
        const val LNG = "longitude"
    }
}
