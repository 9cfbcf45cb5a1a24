/*
 * Lets FragmentSwitcher get each page's fragment from MainActivity.createFragment by position,
 * always passing true as its second argument.
 */
package app.ui.callback

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.scroll.FragmentSwitcher
import br.com.brirebex.sauver.ui.activity.MainActivity
import androidx.fragment.app.FragmentManager

class MainFragmentAdapter(
    private val activity: MainActivity,
    group: ViewGroup,
    fragmentManager: FragmentManager
) : FragmentSwitcher(group, fragmentManager) {

    override fun createFragment(position: Int): Fragment {
        return activity.createFragment(position, true)
    }
}
