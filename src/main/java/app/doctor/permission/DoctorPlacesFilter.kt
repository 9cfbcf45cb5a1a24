/*
 * Keeps only the searched places that the user's doctors map marks as allowed, and hands the
 * result to the loader's list callback.
 */
package app.doctor.permission

import app.functions.response.PlacesCallback
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place

class DoctorPlacesFilter(val callback: DoctorPlacesLoader,
                         val user: AllowedInteractionUser) :
        PlacesCallback {
    override fun onSuccess(places: MutableList<Place>) {
        // A place id missing from doctors counts as not allowed, the same as an explicit false.
        callback.callback.onSuccess(places.filter { user.doctors[it.id] ?: false }.toMutableList())
    }

    override fun onError(e: Exception?) {
        // A null error is replaced by a plain Exception, so the list callback never gets null.
        callback.callback.onError(e ?: Exception())
    }
}
