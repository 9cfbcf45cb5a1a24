package app.ui.callback

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.scroll.FragmentSwitcher
import br.com.brirebex.sauver.ui.activity.MainActivity
import f.m.a.i_2

class MainFragmentAdapter(
    private val activity: MainActivity,
    group: ViewGroup,
    fragmentManager: i_2
) : FragmentSwitcher(group, fragmentManager) {

    /**
     * The activity builds each page's fragment, so it decides which screen each position maps to.
     */
    override fun createFragment(position: Int): Fragment {
        return activity.getFragment(position, true)
    }
}
