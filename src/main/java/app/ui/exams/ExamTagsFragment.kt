/*
 * Shows a list of exams that can be narrowed by category chips and by a text filter. Choosing or
 * clearing a chip re-renders the exams already held by examsView, with no reload. Pull-to-refresh
 * reloads the exams and fetches the categories again. Arguments give the search text and,
 * optionally, a patient and a doctor as JSON plus a permission flag. With all three present, only
 * that patient's exams load; otherwise all exams load. Call events hide loading, refresh content
 * or show the error.
 */
package app.ui.exams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.telemedicine.callback.CallListener
import app.text.helpers.TextHelper
import app.ui.adapter.ExamCategoryLoadCallback
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.exam.ExamCategoryChipGroupView
import br.com.brirebex.sauver.ui.view.exam.ExamsView

class ExamTagsFragment : BaseFragment<ExamTagsFragment>(), ExamCategoryChipGroupView.SelectionListener,
    CallListener {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var examCategoryChips: ExamCategoryChipGroupView
    /**
     * Public so other code can reach the exam list directly.
     */
    lateinit var examsView: ExamsView

    var searchText: String = ""
    private var patient: User? = null
    private var doctor: User? = null
    /**
     * Bundle.getBoolean returns false for a missing key, so once arguments exist this is never
     * null. The choice at the end of setupListeners then depends only on patient and doctor.
     */
    private var hasPatientPermission: Boolean? = null

    /**
     * Re-filters the in-memory exams by the new category and keeps the current text filter.
     */
    override fun onCategorySelected(category: ExamCategory) {
        examsView.category = category
        examsView.showExams(examsView.exams, category, examsView.textFilter)
    }

    override fun onSelectionCleared() {
        examsView.category = null
        examsView.showExams(examsView.exams, null, examsView.textFilter)
    }

    override fun onOfferRegistered() {
        hideLoading()
    }

    override fun onLocalDescriptionSet() {
        refreshContent()
    }

    override fun onError(e: Exception) {
        baseActivity()?.showError(e)
    }

    fun onEmptyResult() {
    }

    override fun onLoadingStart() {
    }

    override fun onLoadingEnd() {
    }

    override fun setupListeners() {
        examCategoryChips.listener = this@ExamTagsFragment
        // The categories fill the chip group through the callback.
        ExamCategory().all(ExamCategoryLoadCallback(examCategoryChips))
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getmActivity(), R.color.colorTertiarySelected))
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            examsView.reload()
            // Chips are made unselectable before the categories are fetched again.
            examCategoryChips.selectable = false
            ExamCategory().all(ExamCategoryLoadCallback(examCategoryChips))
            refreshLayout.isRefreshing = false
        }
        examsView.onAction = this
        // The filter is set before any load, so the first render already applies the search text.
        examsView.textFilter = searchText

        // Copies to locals so the null checks smart-cast the mutable nullable properties.
        val patient = this.patient
        val doctor = this.doctor
        val hasPatientPermission = this.hasPatientPermission

        if (patient != null && doctor != null && hasPatientPermission != null) {
            examsView.loadExams(patient = patient, doctor =  doctor, permission = hasPatientPermission)
        } else {
            examsView.loadAllExams()
        }
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.exams_tags_exams_tags_refresh)
        examCategoryChips = rootView.findViewById(R.id.exams_tags_exams_tags)
        examsView = rootView.findViewById(R.id.exams_tags_exams)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // A missing key keeps the current value, "" by default.
            searchText = it.getString("SEARCH_TEXT") ?: searchText
            // Each user is parsed from a JSON string; a missing key leaves it null.
            patient = it.getString("PATIENT")?.let { TextHelper.parseJson(it, User::class.javaObjectType) }
            doctor = it.getString("DOCTOR")?.let { TextHelper.parseJson(it, User::class.javaObjectType) }
            hasPatientPermission = it.getBoolean("PATIENT_PERMISSION")
        }
        return inflater.inflate(R.layout.fragment_exams_tags, container, false)
    }

}
