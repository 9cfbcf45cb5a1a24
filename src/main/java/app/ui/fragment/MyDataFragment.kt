/*
 * Shows a patient's data in three tabs (exams, prescriptions, order) backed by a ViewPager,
 * keeping the tab strip and the pager in sync in both directions. On the first run it marks the
 * add-exam intro as seen, saves that setting, and shows a showcase that highlights the add-exam
 * button. setUpViews uses tabLayout, viewPager and rootView, so bindViews must run first. The
 * attached MyDataExamsFragment is kept in tabFragment.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.prefs.PreferenceManager
import app.mydata.exams.MyDataExamsFragment
import app.preference.access.getPreferenceManager
import app.ui.base.fragment.BaseFragment
import app.ui.pager.patient.PatientPagerAdapter
import br.com.brirebex.sauver.R
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import showcase.FancyShowCaseView
import showcase.config.ShowCaseProperties
import showcase.config.TargetView

class MyDataFragment : BaseFragment<MyDataFragment>() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    var tabFragment: MyDataExamsFragment? = null

    override fun setUpViews() {

        var tab = tabLayout.newTab()
        tab.text = getString(R.string.my_data_tab_exams).uppercase(Locale.getDefault())
        // The second argument selects a tab only when the strip is empty, so only the exams tab
        // starts selected.
        tabLayout.addTab(tab, tabLayout.tabCount == 0)

        tab = tabLayout.newTab()
        tab.text = getString(R.string.my_data_tab_prescriptions).uppercase(Locale.getDefault())
        tabLayout.addTab(tab, tabLayout.tabCount == 0)

        tab = tabLayout.newTab()
        tab.text = getString(R.string.my_data_tab_order).uppercase(Locale.getDefault())
        tabLayout.addTab(tab, tabLayout.tabCount == 0)

        viewPager.adapter = PatientPagerAdapter(childFragmentManager)
        // Pager swipes move the tab selection here, and the listener below moves the pager on tab
        // taps.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // With three pages, a limit of 3 keeps every page's fragment alive while switching tabs.
        viewPager.offscreenPageLimit = 3
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {

                tab?.run {
                    viewPager.currentItem = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        viewPager.currentItem = 0

        val setting = getPreferenceManager(PreferenceManager.getInstance()).setting
        // The flag is set and persisted before the showcase is built, so later calls skip the
        // intro.
        if (!setting.isSawIntroAddExams) {

            setting.isSawIntroAddExams = true
            // The modified setting is written back to the preference manager and then saved
            // locally.
            getPreferenceManager(PreferenceManager.getInstance()).setting = setting
            setting.saveLocal()

            val activity = hostActivity

            val properties = ShowCaseProperties()
            properties.focusedView = TargetView(rootView.findViewById<View>(R.id.my_data_add_exam))
            properties.title = getString(R.string.intro_add_exams)
            properties.autoPosText = true

            val showCase = FancyShowCaseView(activity, properties)

            // Start the add-exam intro
            showCase.show()
        }
    }

    override fun bindViews() {

        tabLayout = rootView.findViewById(R.id.my_data_tab)
        viewPager = rootView.findViewById(R.id.my_data_pager)
    }

    override fun setUpToolbar() {
        baseActivity?.setToolbarTitle(getString(R.string.my_data_title))
        baseActivity?.setBackEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_data, container, false)
    }

    override fun onDataCleared() {

    }

    override fun setUpAppBar() {

    }

    /**
     * Keeps a reference to the exams page fragment once it attaches to this fragment.
     */
    override fun onAttachFragment(fragment: Fragment) {

        when (fragment) {

            is MyDataExamsFragment -> {
                tabFragment = fragment
            }
        }

        super.onAttachFragment(fragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
