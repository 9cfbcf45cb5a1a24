/*
 * Lets a doctor search medicaments by text and passes the chosen medicament, its date and its
 * dosage to listener. bindViews finds the refresh layout, the search field, the results view and
 * the initial information panel. bindListeners sets up swipe-to-refresh and the keyboard search
 * action, and makes this fragment the results view's handler. It also copies dosageActive into the
 * results view once, at binding time, so that flag has to be set before binding.
 */
package app.doctor.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.view.isVisible
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView

/**
 * Medicament search
 */
class MedicamentSearchFragment : BaseFragment<MedicamentSearchFragment>(), MedicamentsView.OnMedicamentActionListener {

    lateinit var refreshLayout: CustomSwipeRefreshLayout
    lateinit var rootLayout: LinearLayout
    lateinit var searchView: EditSearchView
    lateinit var medicamentsView: MedicamentsView
    lateinit var initInformation: InformationView

    /**
     * Must be set before bindListeners runs; changes made later are not copied into
     * medicamentsView.
     */
    var dosageActive = false
    var listener: MedicamentsView.OnMedicamentActionListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.doctor_medicament_search_refresh)
        rootLayout = rootView.findViewById(R.id.doctor_medicament_search_root)
        searchView = rootView.findViewById(R.id.doctor_medicament_search)
        medicamentsView = rootView.findViewById(R.id.doctor_medicament_search_medicaments)

        initInformation = rootView.findViewById(R.id.doctor_medicament_search_information_init)
    }

    override fun bindListeners() {
        // Resets the scroll listener, empties the adapter and resets pagination before searching
        // the stored query again, so the reload replaces the list instead of adding to it. Refresh
        // passes false as the second argument, where a typed search passes true, and the spinner
        // flag is cleared as soon as the call returns.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            // Reset the list state and reload the current query
            medicamentsView.scrollListener?.reset()
            medicamentsView.adapter?.clear()
            medicamentsView.pagination.reset()
            medicamentsView.searchMedicaments(medicamentsView.searchQuery, false)

            refreshLayout.isRefreshing = false
        }
        // Every IME action returns true, so the editor never falls back to its default handling,
        // even for actions other than search.
        searchView.edeSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    hideKeyboard(false)

                    searchView.edeSearch.textToString.let { query ->
                        if (query.length >= 2) {
                            medicamentsView.isVisible = true
                            initInformation.isVisible = false
                            medicamentsView.searchMedicaments(query, true)
                        } else {
                            getBaseActivity()?.showError(
                                UIErrorException(
                                    content = String.format(
                                        getmActivity().getString(R.string.doctor_patient_search_dialog_character),
                                        2
                                    )
                                )
                            )
                        }
                    }

                    true
                }

                else -> true
            }
        }

        rootLayout.requestFocus()

        // Copied once at this point, so the results view keeps whatever value dosageActive had
        // when binding happened.
        medicamentsView.dosageActive = dosageActive
        medicamentsView.onAction = this
    }

    override fun onPrepare() { }

    override fun onFinish() { }

    /**
     * Passes the medicament, date and dosage on unchanged; nothing happens while listener is null.
     */
    override fun onMedicamentAction(medicament: Medicament, date: String, dosage: Int) {
        listener?.onMedicamentAction(medicament, date, dosage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_doctor_medicament_search, container, false)

    override fun updateTitle() { }
}
