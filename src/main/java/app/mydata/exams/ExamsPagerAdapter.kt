/*
 * Supplies pages to the fragment switcher by asking the owning MyDataExamsFragment for a new page
 * with reload set, which skips the switcher lookup in showPage and so avoids calling back into
 * itself.
 */
package app.mydata.exams

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.scroll.FragmentSwitcher

class ExamsPagerAdapter(private val fragment: MyDataExamsFragment,
                        viewPager: ViewGroup,
                        fragmentManager: FragmentManager) : FragmentSwitcher(viewPager, fragmentManager) {

    override fun createFragment(position: Int): Fragment {
        return fragment.showPage(position, true)
    }
}
