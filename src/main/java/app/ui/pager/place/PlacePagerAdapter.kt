/*
 * Builds a three-tab places pager: a map first, then two PlaceListFragment tabs that differ only
 * in the PLACE_TYPE argument, doctor for the second and company for the third.
 */
package app.ui.pager.place

import app.ui.communication.PlaceListFragment
import app.ui.communication.PlaceMapFragment
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the selected tab is moved to resumed; the others are held at started.
 */
class PlacePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PlaceMapFragment()
            1 -> {
                PlaceListFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("PLACE_TYPE", "doctor")
                    arguments = bundle
                }
            }
            else -> {
                PlaceListFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("PLACE_TYPE", "company")
                    arguments = bundle
                }
            }
        }
    }

    /**
     * Must match the positions handled in getItem, 0 through 2.
     */
    override fun getCount(): Int {
        return 3
    }
}
