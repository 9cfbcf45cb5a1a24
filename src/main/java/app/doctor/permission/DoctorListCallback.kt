/*
 * Passes on only the places marked as doctors, in their original order and as a new mutable list.
 * Errors pass through unchanged.
 */
package app.doctor.permission

import app.functions.response.PlacesCallback
import br.com.brirebex.sauver.model.firebase.firestore.Place

class DoctorListCallback(val callback: PlacesCallback) : PlacesCallback {
    override fun onSuccess(places: MutableList<Place>) {
        callback.onSuccess(places.filter { it.isDoctor }.toMutableList())
    }

    override fun onError(e: Exception) {
        callback.onError(e)
    }
}
