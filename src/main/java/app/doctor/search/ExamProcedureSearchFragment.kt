/*
 * Lets a doctor search exam procedures by text and passes the chosen procedure to
 * procedureListener. bindViews finds the refresh layout, the search field, the results view and
 * the initial information panel. bindListeners then sets up swipe-to-refresh and the keyboard
 * search action, and makes this fragment the results view's action handler. A valid search shows
 * the results view and hides the information panel, while a refresh reloads whatever query the
 * results view last held.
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
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.brirebex.sauver.ui.view.exam.ExamProceduresView

/**
 * Exam procedure search
 */
class ExamProcedureSearchFragment : BaseFragment<ExamProcedureSearchFragment>(), ExamProceduresView.ProcedureAction {

    lateinit var refreshLayout: CustomSwipeRefreshLayout
    lateinit var rootLayout: LinearLayout
    lateinit var searchView: EditSearchView
    lateinit var proceduresView: ExamProceduresView
    lateinit var initInformation: InformationView

    /**
     * Receives each procedure this fragment gets from proceduresView; while it is null, selections
     * are dropped.
     */
    var procedureListener: ExamProceduresView.ProcedureAction? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.doctor_exam_procedure_search_refresh)
        rootLayout = rootView.findViewById(R.id.doctor_exam_procedure_search_root)
        searchView = rootView.findViewById(R.id.doctor_exam_procedure_search)
        proceduresView = rootView.findViewById(R.id.doctor_exam_procedure_search_procedures)

        initInformation = rootView.findViewById(R.id.doctor_exam_procedure_search_information_init)
    }

    override fun bindListeners() {
        // Clears the request and pagination state before reloading, so the reload starts the
        // stored query again from its first page instead of continuing from the current one. The
        // spinner flag is set back to false as soon as loadProcedures returns.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            // Reset the list state and reload the current query
            proceduresView.request?.reset()
            proceduresView.pagination.reset()
            ExamProceduresView.loadProcedures(proceduresView, proceduresView.query)

            refreshLayout.isRefreshing = false
        }
        // Every IME action returns true, including actions other than search, so the editor never
        // falls back to its default handling.
        searchView.edeSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    hideKeyboard(false)

                    searchView.edeSearch.textToString.let { query ->
                        if (query.length >= 2) {
                            proceduresView.isVisible = true
                            initInformation.isVisible = false
                            ExamProceduresView.loadProcedures(proceduresView, query, reset = true)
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

        // Sends the results view's selections to onProcedureSelected, which passes them on.
        proceduresView.onAction = this
    }

    override fun onPrepare() { }

    override fun onFinish() { }

    override fun onProcedureSelected(procedure: ExamProcedure) {
        procedureListener?.onProcedureSelected(procedure)
    }

    /**
     * Errors reported by the results view are neither passed on nor shown.
     */
    override fun onError(e: Exception) { }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_doctor_exam_procedure_search, container, false)
    }

    override fun updateTitle() { }

    override fun onOfferRegistered() { }

    override fun onLocalDescriptionSet() { }
}
