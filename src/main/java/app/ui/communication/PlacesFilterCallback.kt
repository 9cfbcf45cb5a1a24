/*
 * Receives the filter dialog's selections and writes them into the fragment's current query in
 * place. It then reruns that query through applyQuery, which reloads the list and recolors the
 * filter icon.
 */
package app.ui.communication

import app.dialog.searchfilter.SearchFilterDialog
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Speciality

class PlacesFilterCallback(private val fragment: PlaceListFragment) :
    SearchFilterDialog.SearchFilterListener {
    override fun onFilter(
        selectedInsurances: List<Insurance>,
        selectedSpecialities: List<Speciality>
    ) {
        fragment.query.let {
            it.insurances = selectedInsurances
            it.specialities = selectedSpecialities
            fragment.applyQuery(fragment.query)
        }
    }
}
