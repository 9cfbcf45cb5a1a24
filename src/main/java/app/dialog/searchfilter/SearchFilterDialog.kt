/*
 * Lets the user pick insurances and specialities as chips and sends the choice to a listener. All
 * the wiring is in bindViews: the two chip groups are loaded from selectedInsurances and
 * selectedSpecialities. The apply and clear buttons each call onFilter and then dismiss.
 * bindContent and onDismiss do nothing.
 */
package app.dialog.searchfilter

import android.view.View
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Speciality
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.groupchip.MultiChoiceGroupChip

class SearchFilterDialog : BaseDialog<SearchFilterDialog>(),
    BaseDialog.DismissCallback {

    lateinit var insuranceChips: MultiChoiceGroupChip<Insurance>
    lateinit var specialityChips: MultiChoiceGroupChip<Speciality>
    lateinit var applyButton: ButtonApp
    lateinit var clearButton: ButtonApp
    var listener: SearchFilterListener? = null

    var selectedInsurances: List<Insurance> = ArrayList()
    var selectedSpecialities: List<Speciality> = ArrayList()

    override fun bindViews() {
        // The cast is unchecked, so the chip group's element type is not verified at runtime.
        insuranceChips = dialog.findViewById(R.id.dialog_inflate_search_filter_insurance) as MultiChoiceGroupChip<Insurance>
        specialityChips = dialog.findViewById(R.id.dialog_inflate_search_filter_speciality) as MultiChoiceGroupChip<Speciality>
        applyButton = dialog.findViewById(R.id.dialog_inflate_search_filter_apply) as ButtonApp
        clearButton = dialog.findViewById(R.id.dialog_inflate_search_filter_clear) as ButtonApp

        applyButton.setOnClickListener {
            listener?.onFilter(insuranceChips.objectsSelectable, specialityChips.objectsSelectable)
            dismissDialog()
        }

        clearButton.setOnClickListener {
            // Clearing still calls onFilter, with two empty lists; with no listener set, both
            // buttons only dismiss.
            listener?.onFilter(ArrayList(), ArrayList())
            dismissDialog()
        }

        // The preselection is read only here, so selectedInsurances and selectedSpecialities must
        // be set before bindViews runs.
        insuranceChips.loadObjects(selectedInsurances)
        specialityChips.loadObjects(selectedSpecialities)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_search_filter
    }

    override fun bindContent() {
    }

    override fun onDismiss() {
    }

    interface SearchFilterListener {
        fun onFilter(insurances: List<Insurance>, specialities: List<Speciality>)
    }
}
