package app.scroll

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import f.m.a.a_2
import f.m.a.i_2
import f.m.a.r
import f.p.e_2

abstract class FragmentSwitcher(
    val container: ViewGroup,
    val fragmentManager: i_2
) {
    /**
     * Tab positions in show order, most recent last; mutableSetOf keeps insertion order and holds
     * each position once.
     */
    val tabHistory = mutableSetOf<Int>()

    /**
     * Shows the fragment of the given tab, creating it if needed, hides the current primary
     * navigation fragment and commits the transaction.
     */
    fun showTab(position: Int, args: Bundle? = null): Fragment {
        val ft = fragmentManager.a()
        var fragment: Fragment?

        //Get the fragment tag of the tab that we want to show
        val tag = tabTag(container.id, position.toLong())
        // The tag depends only on container id and position, so a tab shown before is found again
        // instead of being recreated.
        fragment = fragmentManager.d(tag)
        //Check if the Fragment for that tab already exists
        if (fragment == null) {
            //If it doesn't, just create it and add it to the container
            fragment = createFragment(position)
            // createFragment may return null; the assertion then throws before anything is
            // committed.
            ft.g(container.id, fragment!!, tag, 1)
            ft.i(fragment, e_2.b.RESUMED)
        } else {
            //If it does, we should just show it
            val record = ft as a_2
            val manager = fragment.mFragmentManager
            if (manager != null && manager !== record.q) {
                throw IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                        + fragment.toString() + " is already attached to a FragmentManager.")
            }
            record.c(r.a_2(5, fragment))
            ft.i(fragment, e_2.b.RESUMED)
        }

        //Now hide the currently visible tab
        fragmentManager.g()?.apply {
            // Skipped when the current fragment is the tab being shown, which would otherwise be
            // hidden again.
            if (this.tag != null && this.tag != fragment.tag) {
                val record = ft as a_2
                val manager = this.mFragmentManager
                if (manager != null && manager !== record.q) {
                    throw IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                            + this.toString() + " is already attached to a FragmentManager.")
                }
                record.c(r.a_2(4, this))
            }
        }

        //Make the shown fragment the primary navigation fragment of the transaction
        val record = ft as a_2
        val manager = fragment.mFragmentManager
        if (manager != null && manager !== record.q) {
            throw IllegalStateException("Cannot setPrimaryNavigation for Fragment attached to a different FragmentManager. Fragment "
                    + fragment.toString() + " is already attached to a FragmentManager.")
        }
        record.c(r.a_2(8, fragment))
        ft.p = true

        //Commit the transaction
        ft.f()

        // Removing first moves an already visited position to the end, so the newest tab is always
        // last.
        tabHistory.remove(position)
        tabHistory.add(position)

        return fragment
    }


    /**
     * Builds the fragment tag the same way ViewPager does:
     * "android:switcher:" + id + ":" + position
     */
    fun tabTag(id: Int, position: Long): String = "android:switcher:$id:$position"

    abstract fun createFragment(position: Int): Fragment?

    fun popLastTab(): Int {
        //If there's no history to pop, just return
        return if(tabHistory.isEmpty())
            -1
        else{
            //Pop the current tab
            tabHistory.remove(tabHistory.elementAt(tabHistory.size - 1))


        // After popping, the new last entry is the tab to return to, or -1 when no history
        // remains.
        return if(tabHistory.isEmpty()) {
            -1
        }else
            tabHistory.elementAt(tabHistory.size - 1)
        }
    }
}
