/*
 * Shows a searchable list of exam orders through an ExamOrdersView. onCreateView reads optional
 * patient and doctor users from JSON arguments. setupViews needs the views that bindViews assigns,
 * and uses those users to choose the first load. Search edits re-filter the orders the view
 * already holds, while pull-to-refresh pushes the users into the view and reloads.
 */
package app.mydata.exams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.exam.ExamOrdersView
import br.com.velrorex.myutils.view.EditTextEasyView
import app.text.helpers.TextHelper

class MyDataExamOrdersFragment : BaseFragment<MyDataExamOrdersFragment>() {

    var patient: User? = null
    var doctor: User? = null

    private lateinit var refreshLayout: CustomSwipeRefreshLayout
    private lateinit var rootLayout: LinearLayout
    private lateinit var examOrdersView: ExamOrdersView
    private lateinit var searchView: EditSearchView

    override fun onBeforeLoaded() {}

    override fun onLoadStarted() {}

    override fun onLoadFinished() {}

    override fun setupViews() {
        refreshLayout.setOnRefreshListener { refreshData() }

        // Each edit stores the text as the view's filter and redraws the orders already loaded; no
        // new query is made.
        searchView.edeSearch.onTextChangedListener = object : EditTextEasyView.OnTextChangedListener {
            override fun onTextChanged(text: String) {
                examOrdersView.apply {
                    textFilter = text
                    showOrders(orders, text)
                }
            }

        }

        // The per-patient-and-doctor query needs both users. With one or neither, the placeholder
        // is shown and all orders are requested, with results going to the view's onCompletionAll.
        if (patient != null && doctor != null) {
            examOrdersView.loadOrdersByPatientAndDoctor(patient!!, doctor!!)
        } else {
            examOrdersView.showPlaceholder()
            ExamOrder().all(examOrdersView.onCompletionAll)
        }

        rootLayout.requestFocus()
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.my_data_exam_orders_refresh)
        rootLayout = rootView.findViewById(R.id.my_data_exam_orders_root)
        examOrdersView = rootView.findViewById(R.id.my_data_exam_orders)
        searchView = rootView.findViewById(R.id.my_data_exam_orders_search)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing key leaves the matching user null.
        arguments?.let {
            patient = it.getString("PATIENT")?.let { json -> TextHelper.parseJson(json, User::class.java) }
            doctor = it.getString("DOCTOR")?.let { json -> TextHelper.parseJson(json, User::class.java) }
        }
        return inflater.inflate(R.layout.fragment_my_data_exam_orders, container, false)
    }

    /**
     * The fragment's users are copied onto the view before loadOrders, so a refresh uses the same
     * users the fragment was opened with. The spinner is turned off as soon as loadOrders returns.
     */
    fun refreshData() {
        refreshLayout.isRefreshing = true
        examOrdersView.apply {
            this.patient = this@MyDataExamOrdersFragment.patient
            this.doctor = this@MyDataExamOrdersFragment.doctor
            loadOrders()
        }
        refreshLayout.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
