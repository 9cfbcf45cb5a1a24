/*
 * Builds the communication screen: a strip of three tabs with upper-cased titles, kept in step
 * with a view pager whose pages come from PlacePagerAdapter. Pager swipes select the matching tab
 * through TabLayoutOnPageChangeListener, and tab taps move the pager to that tab's position. Tab
 * order must therefore match page order. bindViews has to run before setupListeners, which reads
 * the lateinit views that bindViews assigns.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import br.com.brirebex.sauver.R
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import app.ui.pager.place.PlacePagerAdapter
import app.ui.base.fragment.BaseFragment

class CommunicationFragment : BaseFragment<CommunicationFragment>() {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager


    override fun setupListeners() {
        val firstTab = tabLayout.newTab()
        // Titles are upper-cased with the device's default locale, so the casing follows that
        // locale's rules.
        firstTab.text = getString(R.string.communication_tab_talks).toUpperCase(Locale.getDefault())
        tabLayout.addTab(firstTab)


        val secondTab = tabLayout.newTab()
        secondTab.text = getString(R.string.communication_tab_doctors).toUpperCase(Locale.getDefault())

        tabLayout.addTab(secondTab)


        val thirdTab = tabLayout.newTab()
        thirdTab.text = getString(R.string.communication_tab_clinics).toUpperCase(Locale.getDefault())


        tabLayout.addTab(thirdTab)

        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        viewPager.adapter = PlacePagerAdapter(childFragmentManager)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }


            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab is ignored. Otherwise its zero-based position picks the page; for
                // example, the third tab moves the pager to item 2.
                if (tab != null) {
                    viewPager.currentItem = tab.position
                }

            }

        })

        viewPager.currentItem = 0

    }

    override fun bindViews() {
        tabLayout = rootView.findViewById(R.id.communication_tab)
        viewPager = rootView.findViewById(R.id.communication_pager)
    }

    override fun configureToolbar() {
        baseActivity()?.setToolbarProgress(true)
        baseActivity()?.setToolbarTitle(getString(R.string.communication_title))
    }

    override fun clearListeners() {

    }

    override fun releaseViews() {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_communication, container, false)
    }
}
