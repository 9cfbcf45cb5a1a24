/*
 * Supplies pages to a FragmentSwitcher over the given container by asking the host
 * DoctorNavigationFragment to show the tab at each position.
 */
package app.ui.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.scroll.FragmentSwitcher

//TAB
class SectionPagerAdapter(
    private val host: DoctorNavigationFragment,
    ViewGroup: ViewGroup,
    fa: FragmentManager
): FragmentSwitcher(ViewGroup, fa) {

    override fun createFragment(position: Int): Fragment {
        return host.showTab(position, true)
    }

}
