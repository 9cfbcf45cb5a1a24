/*
 * Drives the home screen: a custom swipe-refresh layout around the user's header, health data,
 * exams and prescriptions, with shortcuts into other tabs of MainActivity. bindViews finds the
 * views and wires the header alert. setupListeners needs those lateinit views; it wires refresh
 * and the section links, then starts the first exam and prescription loads. The fragment is also a
 * CallListener and is handed to the health and exam views; it forwards errors to the activity and
 * loads or reloads content on call events.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.MenuSectionView
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionsView
import br.com.brirebex.sauver.ui.view.user.UserHeadBlueView
import br.com.brirebex.sauver.ui.view.user.UserHealthDatasView
import app.telemedicine.callback.CallListener
import app.ui.base.fragment.BaseFragment

class HomeFragment : BaseFragment<HomeFragment>(), CallListener {

    lateinit var refreshLayout: CustomSwipeRefreshLayout
    lateinit var userHealthView: UserHealthDatasView

    lateinit var examsMenuSection: MenuSectionView
    lateinit var examsView: ExamsView

    lateinit var prescriptionsMenuSection: MenuSectionView
    lateinit var prescriptionsView: PrescriptionsView

    lateinit var userHeadView: UserHeadBlueView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.home_refresh)
        userHealthView = rootView.findViewById(R.id.home_user_healths)
        examsMenuSection = rootView.findViewById(R.id.home_menu_section_exams)
        examsView = rootView.findViewById(R.id.home_exams)
        prescriptionsMenuSection = rootView.findViewById(R.id.home_menu_section_recipes)
        prescriptionsView = rootView.findViewById(R.id.home_prescriptions)
        userHeadView = rootView.findViewById(R.id.home_user_top)

        // Tapping the header alert asks MainActivity to select position 3; under any other host
        // activity the tap does nothing.
        userHeadView.catAlert.getTxtAlert().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity = hostActivity()
                if (activity is MainActivity) {

                    activity.selectPosition(3)
                }

            }
        })
    }

    override fun configureToolbar() {
        baseActivity()?.setToolbarProgress(false)
    }


    override fun setupListeners() {
        baseActivity()?.setToolbarProgress(false)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshLayout.isRefreshing = true
                // refresh contents
                userHealthView.loadData()
                examsView.reload()
                prescriptionsView.reload()
                // The indicator is cleared as soon as the three reload calls return.
                refreshLayout.setRefreshing(false)

            }

        })

        // Section links pass 0 for exams and 1 for prescriptions; HomeClickListener turns that
        // index into a page of the exams tab.
        examsMenuSection.txtSubtitle.setOnClickListener(
            HomeClickListener(
                0,
                this
            )
        )

        prescriptionsMenuSection.txtSubtitle.setOnClickListener(
            HomeClickListener(
                1,
                this
            )
        )
        // The initial loads start here, so they run every time setupListeners is called.
        examsView.loadAllExams()
        prescriptionsView.loadAll()

        userHealthView.onAction = this
        examsView.onAction = this
    }

    override fun clearListeners() {

    }

    override fun onError(e: Exception) {
        baseActivity()?.showError(e)
    }

    override fun releaseViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * A registered offer triggers loadContent, while a set local description triggers
     * reloadContent instead.
     */
    override fun onOfferRegistered() {
        loadContent()
    }

    override fun onLocalDescriptionSet() {
        reloadContent()
    }


    /**
     * Routes a section link to the exams tab. Both handled indices select bottom-navigation item 2
     * and then set the exams fragment's pager page to the index, so 0 opens page 0 and 1 opens
     * page 1.
     */
    class HomeClickListener(val index: Int, val fragment: HomeFragment) :
        View.OnClickListener {

        override fun onClick(v: View) {

            when (index) {


                0 -> {
                    // The host is checked and then cast. If examsFragment or its pager is null,
                    // the tab still switches but the page is left unchanged.
                    if (fragment.hostActivity() is MainActivity) {

                        val activity = fragment.hostActivity() as MainActivity
                        activity.bbvNavigation.select(2)


                        activity.examsFragment?.viewPager?.setCurrentItem(
                            0
                        )

                    }
                }

                1 -> {
                    if (fragment.hostActivity() is MainActivity) {

                        val activity = fragment.hostActivity() as MainActivity
                        activity.bbvNavigation.select(2)
                        activity.examsFragment?.viewPager?.setCurrentItem(
                            1
                        )
                    }

                }
                else -> throw NullPointerException()

            }

        }
    }
}
