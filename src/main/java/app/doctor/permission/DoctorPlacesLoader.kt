/*
 * Loads the places a user may interact with. It reads the user's AllowedInteractionUser record,
 * runs the place search function, and passes the results through DoctorPlacesFilter to a
 * ListCallback of places.
 */
package app.doctor.permission

import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.functions.call.FunctionCaller
import app.functions.response.PlacesForwarder
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.PlacesQuery

class DoctorPlacesLoader(val callback: ListCallback<Place>) : ItemCallback<FirestoreModel<*>> {
    override fun onSuccess(model: FirestoreModel<*>?) {
        // The loaded model must be an AllowedInteractionUser, or this cast throws.
        val permissionUser = model as AllowedInteractionUser
        // With an empty doctors map no place could pass the filter, so the search call is skipped
        // and an empty list is reported at once.
        if (permissionUser.doctors.isEmpty()) {
            callback.onSuccess(ArrayList())
            return
        }

        val filter = DoctorPlacesFilter(this, permissionUser)
        val query = PlacesQuery("")
        val resultHandler = DoctorListCallback(filter)
        // Search results pass through DoctorListCallback to DoctorPlacesFilter, which passes the
        // filtered places on to callback.
        FunctionCaller(SearchHits::class.java).callFunction("search-listPlacesCall", query, PlacesForwarder(resultHandler))
    }

    /**
     * A failure to load the record goes straight to the list callback and no search is run.
     */
    override fun onError(e: Exception?) {
        callback.onError(e)
    }
}
