package app.signature.doctor

import androidx.fragment.app.Fragment
import app.doctor.search.DoctorPatientSearchFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

// 1 — возобновлять только текущий фрагмент
class DoctorSlotPagerAdapter(fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Only positions 0 and 1 pass isAdd = true; every other position goes to the last branch.
     */
    override fun getItem(position: Int): Fragment {
         return when(position){
            0 -> DoctorPatientSearchFragment.newInstance(3, isAdd = true)
            1 -> DoctorPatientSearchFragment.newInstance(type = 4, isAdd = true)
            else -> DoctorPatientSearchFragment.newInstance(2)
        }
    }

    override fun getCount(): Int {
        // Matches the branches in getItem(), so positions run from 0 to 2.
        return 3
    }

}
