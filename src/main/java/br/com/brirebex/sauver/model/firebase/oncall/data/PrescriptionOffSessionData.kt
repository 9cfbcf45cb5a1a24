/*
 * Builds the payload for an off-session prescription signing request. It carries fixed mode,
 * environment and auth mode values, the default locale, the doctor's id and CPF, a slot's CRM and
 * UF, the prescription id and a one-time token. The full constructor delegates to the empty one,
 * so init sets language before the other fields are copied in.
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
class PrescriptionOffSessionData : FirestoreModel<PrescriptionOffSessionData> {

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
        const val OTP_TOKEN     = "otpToken"
    }

    @FieldMapping(value = MODE, canBeNull = false)
    var mode = "PROD"

    @FieldMapping(value = ENV, canBeNull = false)
    var env = "android"

    @FieldMapping(value = AUTH_MODE, canBeNull = false)
    var authMode = "OFF-SESSION"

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

    @FieldMapping(OTP_TOKEN)
    var otpToken: String? = null


    /**
     * Stores the default locale string, e.g. pt_BR, read when the object is built rather than when
     * it is sent.
     */
    init {
        this.language = Locale.getDefault().toString()
    }


    constructor() : super()
    /**
     * Takes crm and uf from the slot argument rather than from the user, so the caller's choice of
     * slot decides them; otpToken is the only extra input compared with the on-session payload.
     */
    constructor(prescription: Prescription, doctor: User, doctorSlot: UserSignatureData.DoctorSlot, otpToken: String): this() {
        this.doctorId = doctor.id
        this.doctorCpf = doctor.cpf
        this.crm = doctorSlot.crm
        this.uf = doctorSlot.uf
        this.prescriptionId = prescription.id
        this.otpToken = otpToken
    }
}
