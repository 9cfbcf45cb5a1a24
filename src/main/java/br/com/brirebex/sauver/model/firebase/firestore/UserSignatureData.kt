/*
 * Firestore model of a user's doctor slots: a list of DoctorSlot entries, each pairing a CRM and a
 * UF string, plus one slot held as the current one.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel

@Resource("")
class UserSignatureData : FirestoreModel<UserSignatureData>() {

    @FieldMapping(CURRENT_DOCTOR_SLOTS)
    var currentDoctorSlot: DoctorSlot? = null
    /**
     * Starts as an empty list rather than null, in line with canBeNull = false on its mapping.
     */
    @FieldMapping(canBeNull = false, value = DOCTOR_SLOTS)
    var doctorSlots: MutableList<DoctorSlot> = ArrayList()

    @Resource("")
    class DoctorSlot : FirestoreModel<DoctorSlot> {
        @FieldMapping(CRM)
        var crm: String? = null
        @FieldMapping(UF)
        var uf: String? = null

        constructor() : super()
        // Builds a slot in one step, and either value may be null.
        constructor(crm: String?, uf: String?) : this() {
            this.crm = crm
            this.uf = uf
        }

        companion object {
            const val CRM = "CRM"
            const val UF = "UF"
        }
    }

    companion object {
        const val DOCTOR_SLOTS = "doctorSlots"
        const val CURRENT_DOCTOR_SLOTS = "currentDoctorSlot"
    }
}
