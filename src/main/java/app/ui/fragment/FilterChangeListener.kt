/*
 * Applies the insurance and speciality lists chosen in SearchFilterDialog to the fragment's shared
 * placesQuery, replacing both lists, then reruns searchPlaces with that same mutated query.
 */
package app.ui.fragment

import app.dialog.searchfilter.SearchFilterDialog
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Speciality

class FilterChangeListener(val fragment: PlacesSearchFragment) :
        SearchFilterDialog.SearchFilterListener {

    override fun onFilter(insurances: List<Insurance>, specialities: List<Speciality>) {
        fragment.placesQuery.apply {
            this.insurances = insurances
            this.specialities = specialities
        }

        fragment.searchPlaces(fragment.placesQuery)
    }
}
