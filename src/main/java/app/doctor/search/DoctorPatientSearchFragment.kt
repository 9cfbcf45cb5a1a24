/*
 * Shows a doctor's patient search screen. onCreateView reads the card type, whether the add button
 * shows, and an optional starting term from the arguments. bindViews then looks up the views and
 * wires the add button, and setupListeners hooks pull-to-refresh and the keyboard search action.
 * If a starting term was passed, setupListeners searches for it at once. The lateinit views are
 * set only in bindViews, so it must run before setupListeners. Patient events raised by
 * PatientsView pass straight through to the outside actionListener.
 */
package app.doctor.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity
import br.com.brirebex.sauver.ui.activity.patient.PatientNewPrescriptionActivity
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.brirebex.sauver.ui.view.patient.PatientsView

class DoctorPatientSearchFragment : BaseFragment<DoctorPatientSearchFragment>(), PatientsView.PatientActionListener {

    private lateinit var refreshLayout: CustomSwipeRefreshLayout
    private lateinit var rootLayout: LinearLayout
    private lateinit var searchView: EditSearchView
    private lateinit var patientsView: PatientsView
    private lateinit var initInformationView: InformationView
    private lateinit var addButton: ImageView

    /**
     * Read only in bindViews to set the add button's visibility, so changing it after binding has
     * no effect.
     */
    private var isAddEnabled: Boolean = false
    /**
     * Bundle.getInt returns 0 for a missing key, so 2 survives only when there are no arguments at
     * all. The value 3 makes the add button open an exam order; any other value opens a
     * prescription.
     */
    private var patientCardType: Int = 2
    private var searchText: String = ""
    /**
     * When this is null, every forwarded patient event is dropped silently.
     */
    var actionListener: PatientsView.PatientActionListener? = null

    override fun onOfferRegistered() {
        actionListener?.onOfferRegistered()
    }

    override fun onPatientSelected(user: User, position: Int, isSelected: Boolean) {
        actionListener?.onPatientSelected(user, position, isSelected)
    }

    override fun onLocalDescriptionSet() {
        actionListener?.onLocalDescriptionSet()
    }

    override fun onError(e: Exception) {
        actionListener?.onError(e)
    }

    fun onEmptyResult() {
    }

    override fun onLoadingStart() {
    }

    override fun onLoadingEnd() {
    }

    override fun setupListeners() {
        // All list state is reset before loadUsers so the reload does not build on old results.
        // The reload uses patientsView.searchText, not this fragment's searchText. The indicator
        // is cleared as soon as loadUsers returns.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            patientsView.allowedInteractions = null
            patientsView.scrollListener?.reset()
            patientsView.presenter?.clear()
            patientsView.pagination.reset()
            patientsView.loadUsers(patientsView.searchText)
            refreshLayout.isRefreshing = false
        }
        // Only the IME search action triggers a search, but returning true consumes every editor
        // action.
        searchView.edeSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                toggleKeyboard(false)
                val value = searchView.edeSearch.textToString
                // A search needs at least two characters
                if (value.length >= 2) {
                    searchPatients(value)
                } else {
                    // The minimum length is formatted into the message. For example, "a" (length
                    // 1) gets this error, while "ab" searches.
                    val message = getmActivity().getString(R.string.doctor_patient_search_dialog_character).format(2)
                    baseActivity()?.showError(UIErrorException(content = message))
                }
            }
            true
        }
        rootLayout.requestFocus()
        // The type and the listener are set before the starting search below, so the first load
        // already uses them.
        patientsView.type = patientCardType
        patientsView.onAction = this
        // The starting term skips the two-character check, so a single letter passed in arguments
        // still searches.
        if (searchText != "") {
            searchPatients(searchText)
        }
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.doctor_patient_search_refresh)
        rootLayout = rootView.findViewById(R.id.doctor_patient_search_root)
        searchView = rootView.findViewById(R.id.doctor_patient_search)
        patientsView = rootView.findViewById(R.id.doctor_patient_search_users)
        initInformationView = rootView.findViewById(R.id.doctor_patient_search_information_init)
        addButton = rootView.findViewById(R.id.doctor_patient_search_add)

        addButton.visibility = if (isAddEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }

        addButton.setOnClickListener {
            // Both activities are started with null as their second argument.
            if (patientCardType != 3) {
                PatientNewPrescriptionActivity.start(getmActivity(), null)
            } else {
                PatientNewExamOrderActivity.start(getmActivity(), null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            patientCardType = it.getInt("TYPE_PATIENT_CARD")
            isAddEnabled = it.getBoolean("DOCTOR_PATIENT_SEARCH_IS_ADD", isAddEnabled)
            // A missing or null term becomes "", which stops setupListeners from running a
            // starting search.
            searchText = it.getString("SEARCH_TEXT") ?: ""
        }
        return inflater.inflate(R.layout.fragment_doctor_patient_search, container, false)
    }

    override fun onDestroy() {
        // Hides the soft keyboard before teardown.
        toggleKeyboard(false)
        super.onDestroy()
    }

    /**
     * Stores the term, replaces the initial information view with the results list, and loads with
     * isNewSearch set.
     */
    private fun searchPatients(value: String) {
        searchText = value
        patientsView.visibility = View.VISIBLE
        initInformationView.visibility = View.GONE
        patientsView.loadUsers(value, isNewSearch = true)
    }

    companion object Factory {
        /**
         * A null searchText is stored as null and read back as "", so no search runs on open.
         */
        fun newInstance(type: Int, isAdd: Boolean = false, searchText: String? = null): DoctorPatientSearchFragment {
            val fragment = DoctorPatientSearchFragment()
            val args = Bundle()
            args.putInt("TYPE_PATIENT_CARD", type)
            args.putBoolean("DOCTOR_PATIENT_SEARCH_IS_ADD", isAdd)
            args.putString("SEARCH_TEXT", searchText)
            fragment.arguments = args
            return fragment
        }
    }
}
