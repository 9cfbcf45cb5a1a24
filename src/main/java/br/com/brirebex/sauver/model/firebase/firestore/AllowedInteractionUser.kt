/*
 * Keeps one user's map of doctor ids to allow flags in allowedInteractionUsers. allow and disallow
 * both set the entry in memory and then write it. Whether that write is a single-field update or a
 * full save depends on wasFound at the moment of the call.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import com.google.firebase.firestore.Source
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Ignored
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.callbacks.ItemCallback

@Resource("allowedInteractionUsers")
@Persistence(Source.SERVER)
class AllowedInteractionUser : FirestoreModel<AllowedInteractionUser> {

    constructor() : super()

    /**
     * A null id keeps the id the base constructor already set.
     */
    constructor(id:String?) : super() {
        this.id = id ?: this.id
    }

    @field:FieldMapping(ID)
    @field:Ignored
    var key: String? = null

    @field:FieldMapping(canBeNull = false, value = DOCTORS)
    var doctors: MutableMap<String, Boolean> = mutableMapOf()

    fun allow(idDoctor: String, onCompletion: ItemCallback<in AllowedInteractionUser>? = null) {
        allow(idDoctor, true, onCompletion)
    }

    fun disallow(idDoctor: String, onCompletion: ItemCallback<in AllowedInteractionUser>? = null) {
        allow(idDoctor, false, onCompletion)
    }

    /**
     * A doctor with no entry counts as not allowed.
     */
    fun isIdDoctorAllowed(idDoctor: String): Boolean {
        return doctors[idDoctor] ?: false
    }

    // Loads the document of the logged-in user, or reports an error when there is none
    fun myAllowedes(onCompletion: ItemCallback<in AllowedInteractionUser>) {
        // Plain let, not ?.let, runs the block even when id is null, which is why the null check
        // sits inside it.
        getPreferenceManager(PreferenceManager.getInstance()).user?.id.let {
            if (it != null) {
                this.id = it
                get(onCompletion, false)
            } else {
                onCompletion.onError(Exception())
            }
        }
    }

    // Updates only the doctor's entry when the document exists, otherwise saves the whole document
    private fun allow(idDoctor: String, allow: Boolean, onCompletion: ItemCallback<in AllowedInteractionUser>? = null) {
        // The map is changed first so both the field update and the full save carry the new value.
        doctors[idDoctor] = allow
        if (wasFound) updateFieldValue(arrayOf(DOCTORS + "." + idDoctor), onCompletion)
        else save(true, onCompletion)
    }

    companion object {
        const val ID = "id"
        const val DOCTORS = "doctors"
    }
}
