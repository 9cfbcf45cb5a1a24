/*
 * Builds the payload for an on-session prescription signing request. It has the same keys and
 * defaults as the off-session payload, except that authMode is ON-SESSION and there is no
 * otpToken. The full constructor delegates to the empty one, so init sets language from the
 * default locale before the doctor, slot and prescription values are copied.
 */
package br.com.brirebex.sauver.model.firebase.oncall.data

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import java.util.Locale

@Resource("")
class PrescriptionOnSessionData : FirestoreModel<PrescriptionOnSessionData> {

    companion object {
        const val MODE          = "MODE"
        const val ENV           = "ENV"
        const val AUTH_MODE     = "authMode"
        const val LANGUAGE      = "lang"
        const val DOCTOR_ID     = "doctorId"
        const val DOCTOR_CPF    = "userCpf"
        const val CRM           = "CRM"
        const val UF            = "UF"
        const val PRESCRIPTION_ID = "prescriptionId"
    }

    @FieldMapping(value = MODE, canBeNull = false)
    var mode = "PROD"

    @FieldMapping(value = ENV, canBeNull = false)
    var env = "android"

    @FieldMapping(value = AUTH_MODE, canBeNull = false)
    var authMode = "ON-SESSION"

    @FieldMapping(LANGUAGE)
    var language: String? = null

    @FieldMapping(DOCTOR_ID)
    var doctorId: String? = null

    @FieldMapping(DOCTOR_CPF)
    var doctorCpf: String? = null

    @FieldMapping(CRM)
    var crm: String? = null

    @FieldMapping(UF)
    var uf: String? = null

    @FieldMapping(PRESCRIPTION_ID)
    var prescriptionId: String? = null


    /**
     * Runs for both constructors, since each reaches super() through the empty one.
     */
    init {
        this.language = Locale.getDefault().toString()
    }


    constructor() : super()
    /**
     * doctorId and doctorCpf come from the user, while crm and uf come from the slot argument.
     */
    constructor(prescription: Prescription, doctor: User, doctorSlot: UserSignatureData.DoctorSlot) : this() {
        this.doctorId = doctor.id
        this.doctorCpf = doctor.cpf
        this.crm = doctorSlot.crm
        this.uf = doctorSlot.uf
        this.prescriptionId = prescription.id
    }
}
