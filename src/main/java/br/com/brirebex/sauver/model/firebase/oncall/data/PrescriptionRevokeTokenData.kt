/*
 * Builds the payload that asks to revoke a doctor's token: mode, environment, locale language,
 * doctor id and a revoke flag. Only the User constructor sets revokeToken to true. The empty
 * constructor leaves it and doctorId null.
 */
package br.com.brirebex.sauver.model.firebase.oncall.data

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import br.com.brirebex.sauver.model.firebase.firestore.User
import java.util.Locale

@Resource("")
class PrescriptionRevokeTokenData : FirestoreModel<PrescriptionRevokeTokenData> {

    companion object {
        const val MODE              = "MODE"
        const val ENV               = "ENV"
        const val LANGUAGE          = "lang"
        const val DOCTOR_ID         = "doctorId"
        const val REVOKE_TOKEN      = "revokeToken"
    }

    @FieldMapping(value = MODE, canBeNull = false)
    var mode = "PROD"

    @FieldMapping(value = ENV, canBeNull = false)
    var env = "android"

    @FieldMapping(LANGUAGE)
    var language: String? = null

    @FieldMapping(DOCTOR_ID)
    var doctorId: String? = null

    @FieldMapping(REVOKE_TOKEN)
    var revokeToken: Boolean? = null


    /**
     * Runs for both constructors, so language always holds the default locale string.
     */
    init {
        this.language = Locale.getDefault().toString()
    }

    constructor(): super()
    constructor(doctor: User): this() {
        this.doctorId = doctor.id
        this.revokeToken = true
    }
}
