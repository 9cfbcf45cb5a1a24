package app.scroll

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

abstract class FragmentSwitcher(
    val container: ViewGroup,
    val fragmentManager: FragmentManager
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
        val ft = fragmentManager.beginTransaction()
        var fragment: Fragment?

        //Get the fragment tag of the tab that we want to show
        val tag = tabTag(container.id, position.toLong())
        // The tag depends only on container id and position, so a tab shown before is found again
        // instead of being recreated.
        fragment = fragmentManager.findFragmentByTag(tag)
        //Check if the Fragment for that tab already exists
        if (fragment == null) {
            //If it doesn't, just create it and add it to the container
            fragment = createFragment(position)
            // createFragment may return null; the assertion then throws before anything is
            // committed.
            ft.add(container.id, fragment!!, tag)
            ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        } else {
            //If it does, we should just show it
            val manager = if (fragment.isAdded) fragment.parentFragmentManager else null
            if (manager != null && manager !== fragmentManager) {
                throw IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                        + fragment.toString() + " is already attached to a FragmentManager.")
            }
            ft.show(fragment)
            ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }

        //Now hide the currently visible tab
        fragmentManager.primaryNavigationFragment?.apply {
            // Skipped when the current fragment is the tab being shown, which would otherwise be
            // hidden again.
            if (this.tag != null && this.tag != fragment.tag) {
                val manager = if (this.isAdded) this.parentFragmentManager else null
                if (manager != null && manager !== fragmentManager) {
                    throw IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                            + this.toString() + " is already attached to a FragmentManager.")
                }
                ft.hide(this)
            }
        }

        //Make the shown fragment the primary navigation fragment of the transaction
        val manager = if (fragment.isAdded) fragment.parentFragmentManager else null
        if (manager != null && manager !== fragmentManager) {
            throw IllegalStateException("Cannot setPrimaryNavigation for Fragment attached to a different FragmentManager. Fragment "
                    + fragment.toString() + " is already attached to a FragmentManager.")
        }
        ft.setPrimaryNavigationFragment(fragment)
        ft.setReorderingAllowed(true)

        //Commit the transaction
        ft.commitNowAllowingStateLoss()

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
