/*
 * Holds two non-null counters, count and credits, both starting at zero. User nests this under its
 * telemedicine key, and telemedicineTakeOutCredit moves one unit from credits to count.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel

@Resource("")
class TelemedicineCredit: FirestoreModel<TelemedicineCredit>() {
    @FieldMapping(COUNT, canBeNull = false)
    var count: Long = 0

    @FieldMapping(CREDITS, canBeNull = false)
    var credits: Long = 0

    companion object {
        const val COUNT = "count"
        const val CREDITS = "credits"
    }
}
