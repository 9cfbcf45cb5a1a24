/*
 * Shows exams and folders with pull-to-refresh, which calls loadAllExams. The search text from the
 * arguments becomes the view's text filter. isSelected records whether the fragment is between
 * onResume and onPause. Call events hide loading, refresh content or show the error.
 */
package app.ui.exams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.telemedicine.callback.CallListener
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.exam.folder.ExamsAndFoldersView

class ExamsFoldersFragment : BaseFragment<ExamsFoldersFragment>(), CallListener {

    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Public so other code can drive the exam and folder view.
     */
    lateinit var examsView: ExamsAndFoldersView

    var searchText: String = ""
    /**
     * Starts true, so it reads true even before the first onResume.
     */
    var isSelected = true

    override fun onOfferRegistered() {
        hideLoading()
    }

    override fun onLocalDescriptionSet() {
        refreshContent()
    }

    /**
     * Loading is hidden before the error is shown, so no spinner stays behind the error.
     */
    override fun onError(e: Exception) {
        hideLoading()
        baseActivity()?.showError(e)
    }

    fun onEmptyResult() {
    }

    override fun onLoadingStart() {
    }

    override fun onLoadingEnd() {
    }

    override fun setupListeners() {
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getmActivity(), R.color.colorTertiarySelected))
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            examsView.loadAllExams()
            refreshLayout.isRefreshing = false
        }
        examsView.onAction = this
        // Sets the filter only; no load is started here.
        examsView.textFilter = searchText
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.exams_folders_refresh)
        examsView = rootView.findViewById(R.id.exams_folders_exams)
    }

    override fun onResume() {
        isSelected = true
        super.onResume()
    }

    override fun onPause() {
        isSelected = false
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // A missing key keeps "".
            searchText = it.getString("SEARCH_TEXT") ?: searchText
        }
        return inflater.inflate(R.layout.fragment_exams_folder, container, false)
    }

}
