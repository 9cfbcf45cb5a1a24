/*
 * Holds one doctor's document from the allowedInteractionDoctorsMirror collection, read with
 * Source.SERVER persistence: a non-null map from patient id to a Boolean flag, empty by default.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import com.google.firebase.firestore.Source
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Persistence
import app.data.annotations.Resource

@Resource("allowedInteractionDoctorsMirror")
@Persistence(Source.SERVER)
class AllowedInteractionDoctor : FirestoreModel<AllowedInteractionDoctor>() {

    @field:FieldMapping(canBeNull = false, value = PATIENTS)
    var patients: MutableMap<String, Boolean> = mutableMapOf()

    companion object {
        const val PATIENTS = "patients"
    }
}
